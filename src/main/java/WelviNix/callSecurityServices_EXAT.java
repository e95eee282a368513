/*
 * Client for a remote SOAP security service. Each call_ method checks its arguments, then builds a
 * request whose body is Security_Param, then Data, then one text element per argument. It posts
 * the request to the host followed by an endpoint path and copies named response elements into
 * string fields. Outcomes come back through _ResultCode and _ResultText, not through return values
 * or exceptions: "9" means an argument check failed, "-1" means an exception was thrown, and any
 * other code is the one the service sent. Fields persist across calls on one instance, so a field
 * that a later call does not touch keeps its earlier value. call_VerifyLogin and
 * call_ChangePassword first run call_PasswordEncrypt and then send the _U_Pass value it stored.
 */
package WelviNix;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

public class callSecurityServices_EXAT {

	/**
	 * Base address read from the security.host system property, falling back to the literal
	 * default. Endpoint names are appended with no separator, so the value must end with a slash.
	 */
	private final String  host = System.getProperty("security.host", "http://203.0.113.20:8080/Services_Security/") ;

	private String 	_U_ID;
	private String 	_U_Pass;
	/**
	 * Holds the password exactly as passed to call_VerifyLogin. _U_Pass instead holds the U_N_Pass
	 * text returned by the encryption endpoint.
	 */
	private String 	_U_PassReal;
	private String 	_U_Prefix;
	private String 	_U_Fname;
	private String 	_U_Lname;
	private String 	_U_Position;
	private String 	_U_DepartCode;
	private String 	_U_DepartText;
	private String 	_U_DateLogin;
	private String 	_U_TimeLogin;
	private String 	_U_DateLogout;
	private String 	_U_TimeLogout;
	private String 	_P_DateNextExpire;
	/**
	 * Kept as text and parsed by ResultCode() with Integer.parseInt, so it must hold a decimal
	 * integer for that accessor to return normally.
	 */
	private String 	_ResultCode;
	private String 	_ResultText;
	/**
	 * Set only by call_UserListSystem. Its accessor returns it without going through chk_Return.
	 */
	private String 	_U_List;

	/**
	 * Every data field starts empty, so accessors return "" before any call. The result starts at
	 * code 0 with a completion message, so a fresh instance reports ResultCode() == 0.
	 */
	public callSecurityServices_EXAT() {

		_U_ID = "";
		_U_Pass = "";
		_U_PassReal = "";
		_U_Prefix = "";
		_U_Fname = "";
		_U_Lname = "";
		_U_Position = "";
		_U_DepartCode = "";
		_U_DepartText = "";
		_U_DateLogin = "";
		_U_TimeLogin = "";
		_U_DateLogout = "";
		_U_TimeLogout = "";
		_P_DateNextExpire = "";
		_ResultCode = "0";
		_ResultText = "ดำเนินการแล้วเสร็จ";
		_U_List = "";
	}

	//------------------------------------------------------------------------------------------
	public 	void	call_GetUserDetail 				( String U_ID ) {

		String ls_url;

		ls_url = host + "GetUserDetail.do" ;

		// A blank or whitespace-only id sets code 9 and returns before any network traffic. The
		// previous data fields are left untouched.
		if ( U_ID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผู้ใช้";
			return ;
		}

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			// A new connection is created for each call and closed right after the response
			// arrives. No connection is shared between methods.
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			// The request body is <Security_Param><Data><U_ID>id</U_ID></Data></Security_Param>.
			// The QName has no namespace, so the elements are unqualified.
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			SOAPElement elem_Data = rowElem.addChildElement( "U_ID" );
				elem_Data.addTextNode( U_ID );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			// getElementsByTagName takes the first match anywhere in the response body. If the
			// element is missing, or has no text child, getFirstChild or the cast throws inside
			// the try and the catch sets code -1. Fields assigned before that point keep their new
			// values.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_ID").item(0));
			_U_ID  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Prefix").item(0));
			_U_Prefix  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Fname").item(0));
			_U_Fname  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Lname").item(0));
			_U_Lname  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Position").item(0));
			_U_Position  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DepartCode").item(0));
			_U_DepartCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DepartText").item(0));
			_U_DepartText  = ((Text)elem_Data.getFirstChild()).getWholeText();

			// The service's own code and text are read last. They replace the local values only
			// after every detail field has been read without error.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			// This catches every exception in the block, including response-parsing failures as
			// well as connection errors. The exception message is appended inside parentheses
			// after the fixed text.
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}

	//------------------------------------------------------------------------------------------
	public 	void	call_UserListSystem				( String ls_SYSID ) {

		String ls_url;

		ls_url = host + "ListUserSystem.do" ;

		// A blank system id fails with code 9 before any request is made, and _U_List keeps its
		// previous content.
		if ( ls_SYSID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสระบบงาน";
			return ;
		}

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			SOAPElement elem_Data = rowElem.addChildElement( "SYSID" );
				elem_Data.addTextNode( ls_SYSID );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			// The whole user list arrives as one text node. Its internal format is set by the
			// service and is not parsed here.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_List").item(0));
			_U_List  = ((Text)elem_Data.getFirstChild()).getWholeText();

			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}

	//------------------------------------------------------------------------------------------
	public 	void	call_LogOut						( String U_ID, String SYSID, String U_DateLogin, String U_TimeLogin ) {

		String ls_url;

		ls_url = host + "SaveTime_Logout.do" ;

		// The checks run in order: user id, system id, login date, then login time. The first
		// failure sets code 9 with its own message and returns.
		if ( U_ID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผู้ใช้";
			return ;
		}

		if ( SYSID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสระบบงาน";
			return ;
		}

		// Only the length after trimming is checked: 10 characters for the date and 8 for the
		// time. The format is not checked, and the untrimmed argument is what gets sent, so "
		// 12:00:00 " passes the check and goes out with its spaces.
		if ( U_DateLogin.trim().length() !=  10 ) {
			_ResultCode = "9";
			_ResultText = "โปรดตรวจสอบวันที่ Login";
			return ;
		}

		if ( U_TimeLogin.trim().length() !=  8 ) {
			_ResultCode = "9";
			_ResultText = "โปรดตรวจสอบเวลา Login";
			return ;
		}

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			SOAPElement elem_Data = rowElem.addChildElement( "U_ID" );
				elem_Data.addTextNode( U_ID );
			elem_Data = rowElem.addChildElement( "SYSID" );
				elem_Data.addTextNode( SYSID );
			elem_Data = rowElem.addChildElement( "U_DateLogin" );
				elem_Data.addTextNode( U_DateLogin );
			elem_Data = rowElem.addChildElement( "U_TimeLogin" );
				elem_Data.addTextNode( U_TimeLogin );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			// The logout date and time come from the service reply, not from the local clock.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DateLogout").item(0));
			_U_DateLogout  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_TimeLogout").item(0));
			_U_TimeLogout  = ((Text)elem_Data.getFirstChild()).getWholeText();

			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}

	//------------------------------------------------------------------------------------------
	public 	void	call_ChangePassword		( String U_ID, String O_Pass, String N_Pass, String N_Pass2, String SYSID ) {

		String ls_url;

		ls_url = host + "ChangePassword.do" ;

		if ( U_ID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผู้ใช้";
			return ;
		}

		// Both new-password fields must be non-blank. They are not compared with each other here,
		// and both are sent as given.
		if ( N_Pass.trim().length() == 0 || N_Pass2.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผ่านใหม่ให้ครบทั้ง 2 ช่อง";
			return ;
		}

		if ( SYSID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสระบบงาน";
			return ;
		}

		// The old password goes through the encryption endpoint first. That call overwrites
		// _U_Pass and the result fields. If its code is not 0, for example 9 for a blank old
		// password, this method returns with that code and text.
		call_PasswordEncrypt ( O_Pass );
		if ( ResultCode() != 0 ) { return ; }

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			SOAPElement elem_Data = rowElem.addChildElement( "U_ID" );
				elem_Data.addTextNode( U_ID );
			elem_Data = rowElem.addChildElement( "O_Pass" );
				// The element O_Pass carries the encrypted value stored by call_PasswordEncrypt,
				// not the O_Pass argument.
				elem_Data.addTextNode( _U_Pass );
			elem_Data = rowElem.addChildElement( "N_Pass" );
				elem_Data.addTextNode( N_Pass );
			elem_Data = rowElem.addChildElement( "N_Pass2" );
				elem_Data.addTextNode( N_Pass2 );
			elem_Data = rowElem.addChildElement( "SYSID" );
				elem_Data.addTextNode( SYSID );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			// The next password expiry date is stored exactly as the service returned it, and
			// P_DateNextExpire() exposes it.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("P_DateNextExpire").item(0));
			_P_DateNextExpire  = ((Text)elem_Data.getFirstChild()).getWholeText();

			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}

	//------------------------------------------------------------------------------------------
	public 	void	call_PasswordEncrypt			( String ls_password ) {

		String ls_url;

		ls_url = host + "PasswordEncrypt.do" ;

		// A blank password sets code 9 and leaves _U_Pass holding whatever an earlier call stored.
		if ( ls_password.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผ่าน";
			return ;
		}

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			// The password is sent as U_O_Pass and the reply's U_N_Pass becomes _U_Pass.
			// call_VerifyLogin and call_ChangePassword send that value on to their own endpoints.
			SOAPElement elem_Data = rowElem.addChildElement( "U_O_Pass" );
				elem_Data.addTextNode( ls_password );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_N_Pass").item(0));
			_U_Pass  = ((Text)elem_Data.getFirstChild()).getWholeText();

			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}


	//------------------------------------------------------------------------------------------
	public 	void	call_VerifyLogin				( String U_ID, String U_Pass, String SYSID, String IP ) {

		String ls_url;

		ls_url = host + "SecurityCenter.do" ;

		if ( U_ID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสผู้ใช้";
			return ;
		} else {
			// _U_ID is set before the remaining checks, so U_ID() returns this id even when the
			// system id or IP check fails afterwards.
			_U_ID = U_ID ;
		}

		if ( SYSID.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุรหัสระบบงาน";
			return ;
		}

		// The caller supplies the IP text. Only its emptiness is checked, and it is forwarded
		// unchanged.
		if ( IP.trim().length() == 0 ) {
			_ResultCode = "9";
			_ResultText = "โปรดระบุ IP Address";
			return ;
		}

		// The given password is kept before encryption, so U_PassReal() returns it even if
		// encryption fails.
		_U_PassReal = U_Pass ;

		call_PasswordEncrypt ( U_Pass );
		// This aborts with the encryption step's code and text. The login request is sent only
		// when that step reports 0.
		if ( ResultCode() != 0 ) { return ; }

		try {
			MessageFactory soapfac = MessageFactory.newInstance();
			SOAPConnectionFactory connfac = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = connfac.createConnection();
			SOAPMessage request = soapfac.createMessage();
			SOAPBody   reqbody = request.getSOAPBody();
			SOAPElement elem_Root = reqbody.addBodyElement(new QName("Security_Param"));
			SOAPElement rowElem = elem_Root.addChildElement( "Data" );
			SOAPElement elem_Data = rowElem.addChildElement( "U_ID" );
				elem_Data.addTextNode( U_ID );
			elem_Data = rowElem.addChildElement( "U_Pass" );
				// The encrypted value from _U_Pass is sent here, not the U_Pass argument.
				elem_Data.addTextNode( _U_Pass );
			elem_Data = rowElem.addChildElement( "SYSID" );
				elem_Data.addTextNode( SYSID );
			elem_Data = rowElem.addChildElement( "IP" );
				elem_Data.addTextNode( IP );
			URL url = new URL( ls_url );
			SOAPMessage response = connection.call(request,url);
			connection.close();
			SOAPBody resbody = response.getSOAPBody();
			// The id from the reply overwrites the one stored earlier from the argument.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_ID").item(0));
			_U_ID  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Prefix").item(0));
			_U_Prefix  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Fname").item(0));
			_U_Fname  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Lname").item(0));
			_U_Lname  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_Position").item(0));
			_U_Position  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DepartCode").item(0));
			_U_DepartCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DepartText").item(0));
			_U_DepartText  = ((Text)elem_Data.getFirstChild()).getWholeText();
			// The login date and time come from the service. Their string forms are what
			// call_LogOut checks for lengths 10 and 8.
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_DateLogin").item(0));
			_U_DateLogin  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("U_TimeLogin").item(0));
			_U_TimeLogin  = ((Text)elem_Data.getFirstChild()).getWholeText();

			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultCode").item(0));
			_ResultCode  = ((Text)elem_Data.getFirstChild()).getWholeText();
			elem_Data = (SOAPElement)(resbody.getElementsByTagName("ResultText").item(0));
			_ResultText  = ((Text)elem_Data.getFirstChild()).getWholeText();
		}
		catch (Exception E) {
			_ResultCode = "-1";
			_ResultText = "ไม่สามารถติดต่อกับ Web Services ได้ (" + E.getMessage() + ")";
		}
	}

	//------------------------------------------------------------------------------------------
	public String	U_ID 					() { return chk_Return 	( _U_ID ) ; }

	public String	U_Prefix				() { return chk_Return	( _U_Prefix ) ; };

	public String	U_Fname					() { return chk_Return	( _U_Fname ) ; };

	public String	U_Lname					() { return chk_Return	( _U_Lname ) ; };

	public String	U_Position				() { return chk_Return	( _U_Position ) ; };

	public String	U_DepartCode			() { return chk_Return	( _U_DepartCode ) ; };

	public String	U_DepartText			() { return chk_Return	( _U_DepartText ) ; };

	public String	U_DateLogin				() { return chk_Return	( _U_DateLogin ) ; };

	public String	U_TimeLogin				() { return chk_Return	( _U_TimeLogin ) ; };

	public String	U_DateLogout			() { return chk_Return	( _U_DateLogout ) ; };

	public String	U_TimeLogout			() { return chk_Return	( _U_TimeLogout ) ; };

	/**
	 * Parses the stored code. A fresh instance gives 0, a failed argument check gives 9, and a
	 * caught exception gives -1.
	 */
	public int	 	ResultCode 				() { return Integer.parseInt(_ResultCode 	); };

	public String	ResultText 				() { return chk_Return	( _ResultText ) ; };

	public String	U_Pass 					() { return chk_Return	( _U_Pass ) ; };

	public String	U_PassReal 					() { return chk_Return	( _U_PassReal ) ; };

	public String	P_DateNextExpire 		() { return chk_Return	( _P_DateNextExpire ) ; };

	/**
	 * Unlike the other accessors, this one skips chk_Return, so a list whose text is the literal
	 * word null is returned as is.
	 */
	public String	U_List					() { return (_U_List) ; };



	//------------------------------------------------------------------------------------------
	private String chk_Return ( String ls_value ) {
		// Only text that is exactly the word null maps to an empty string. Any other value,
		// including whitespace or a different letter case, passes through unchanged.
		if ( ls_value.equals("null") ) {
			return "";
		} else {
			return ls_value;
		}
	}
	//------------------------------------------------------------------------------------------



} // Class
