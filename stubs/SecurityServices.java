// Stand-in for the Services_Security web service: the real sign-in service can't be had here.
// It answers the six calls of callSecurityServices_EXAT over SOAP 1.1, computing each answer
// from the request, the users file beside it and the logins it has recorded since it started.
// Start: java stubs/SecurityServices.java [port] [users file]   (defaults 8080, stubs/users.tsv)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SecurityServices {

	static final List<String> USER_FIELDS = List.of( "U_ID", "U_Prefix", "U_Fname", "U_Lname", "U_Position", "U_DepartCode", "U_DepartText" );

	// what each call reads from the answer, besides ResultCode and ResultText
	static final Map<String, List<String>> READS = Map.of(
		"PasswordEncrypt.do",	List.of( "U_N_Pass" ),
		"SecurityCenter.do",	List.of( "U_ID", "U_Prefix", "U_Fname", "U_Lname", "U_Position", "U_DepartCode", "U_DepartText", "U_DateLogin", "U_TimeLogin" ),
		"GetUserDetail.do",		USER_FIELDS,
		"ListUserSystem.do",	List.of( "U_List" ),
		"SaveTime_Logout.do",	List.of( "U_DateLogout", "U_TimeLogout" ),
		"ChangePassword.do",	List.of( "P_DateNextExpire" ) );

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern( "HH:mm:ss" );

	// U_ID -> the file's fields, the password (index 1) encoded, the systems at index 8
	static final Map<String, String[]> users = new LinkedHashMap<>();
	// U_ID, SYSID, IP, date, time, date of logout, time of logout
	static final List<String[]> logins = new ArrayList<>();

	public static void main ( String[] args ) throws Exception {
		int port = args.length > 0 ? Integer.parseInt( args[0] ) : 8080;
		for ( String line : Files.readAllLines( Path.of( args.length > 1 ? args[1] : "stubs/users.tsv" ) ) ) {
			if ( line.isBlank() || line.startsWith( "#" ) ) { continue ; }
			String[] f = line.split( "\t", -1 );
			f[1] = encode( f[1] );
			users.put( f[0], f );
		}
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/Services_Security/", SecurityServices::handle );
		server.start();
		System.out.println( "Services_Security stand-in on http://127.0.0.1:" + port + "/Services_Security/" );
	}

	static void handle ( HttpExchange exchange ) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String call = path.substring( path.lastIndexOf( '/' ) + 1 );
		if ( !READS.containsKey( call ) ) {
			exchange.sendResponseHeaders( 404, -1 );
			return ;
		}
		Document request;
		try {
			request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( exchange.getRequestBody() );
		} catch ( Exception e ) {
			exchange.sendResponseHeaders( 400, -1 );
			return ;
		}
		Function<String, String> in = name -> {
			Node node = request.getElementsByTagName( name ).item( 0 );
			return node == null ? "" : node.getTextContent();
		};
		Map<String, String> out = new HashMap<>();
		String[] result = answer( call, in, out );
		StringBuilder xml = new StringBuilder( "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Security_Result>" );
		for ( String name : READS.get( call ) ) {
			String value = result[0].equals( "0" ) ? out.get( name ) : null;
			xml.append( "<" + name + ">" + ( value == null || value.isEmpty() ? "null" : escape( value ) ) + "</" + name + ">" );
		}
		xml.append( "<ResultCode>" + result[0] + "</ResultCode><ResultText>" + escape( result[1] ) + "</ResultText>"
			+ "</Security_Result></soap:Body></soap:Envelope>" );
		byte[] body = xml.toString().getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8" );
		exchange.sendResponseHeaders( 200, body.length );
		try ( OutputStream os = exchange.getResponseBody() ) { os.write( body ); }
	}

	// fills out with the answer's values; returns ResultCode and ResultText
	static String[] answer ( String call, Function<String, String> in, Map<String, String> out ) {
		String[] user = users.get( in.apply( "U_ID" ) );
		String sysid = in.apply( "SYSID" );
		switch ( call ) {
		case "PasswordEncrypt.do":
			out.put( "U_N_Pass", encode( in.apply( "U_O_Pass" ) ) );
			break;
		case "SecurityCenter.do":
			if ( user == null || !user[1].equals( in.apply( "U_Pass" ) ) ) {
				return new String[] { "1", "Unknown user or wrong password" };
			}
			if ( !uses( user, sysid ) ) {
				return new String[] { "2", "User " + user[0] + " may not use system " + sysid };
			}
			String date = LocalDate.now().toString(), time = LocalTime.now().format( TIME );
			logins.add( new String[] { user[0], sysid, in.apply( "IP" ), date, time, null, null } );
			details( user, out );
			out.put( "U_DateLogin", date );
			out.put( "U_TimeLogin", time );
			break;
		case "GetUserDetail.do":
			if ( user == null ) { return new String[] { "1", "Unknown user" }; }
			details( user, out );
			break;
		case "ListUserSystem.do":
			StringJoiner list = new StringJoiner( "," );
			for ( String[] u : users.values() ) { if ( uses( u, sysid ) ) { list.add( u[0] ); } }
			if ( list.length() == 0 ) { return new String[] { "3", "No user may use system " + sysid }; }
			out.put( "U_List", list.toString() );
			break;
		case "SaveTime_Logout.do":
			for ( String[] login : logins ) {
				if ( login[0].equals( in.apply( "U_ID" ) ) && login[1].equals( sysid ) && login[5] == null
						&& login[3].equals( in.apply( "U_DateLogin" ) ) && login[4].equals( in.apply( "U_TimeLogin" ) ) ) {
					login[5] = LocalDate.now().toString();
					login[6] = LocalTime.now().format( TIME );
					out.put( "U_DateLogout", login[5] );
					out.put( "U_TimeLogout", login[6] );
					return new String[] { "0", "Done" };
				}
			}
			return new String[] { "4", "No open login of that user, system, date and time" };
		case "ChangePassword.do":
			if ( user == null || !user[1].equals( in.apply( "O_Pass" ) ) ) {
				return new String[] { "1", "Unknown user or wrong password" };
			}
			if ( !in.apply( "N_Pass" ).equals( in.apply( "N_Pass2" ) ) ) {
				return new String[] { "5", "The new passwords differ" };
			}
			user[1] = encode( in.apply( "N_Pass" ) );
			out.put( "P_DateNextExpire", LocalDate.now().plusDays( 90 ).toString() );
			break;
		}
		return new String[] { "0", "Done" };
	}

	static void details ( String[] user, Map<String, String> out ) {
		out.put( "U_ID", user[0] );
		for ( int i = 1; i < USER_FIELDS.size(); i++ ) { out.put( USER_FIELDS.get( i ), user[i + 1] ); }
	}

	static boolean uses ( String[] user, String sysid ) {
		return Arrays.asList( user[8].split( "," ) ).contains( sysid );
	}

	static String encode ( String password ) {
		try {
			StringBuilder hex = new StringBuilder();
			for ( byte b : MessageDigest.getInstance( "SHA-256" ).digest( password.getBytes( StandardCharsets.UTF_8 ) ) ) {
				hex.append( String.format( "%02x", b ) );
			}
			return hex.toString();
		} catch ( Exception e ) {
			throw new IllegalStateException( e );
		}
	}

	static String escape ( String value ) {
		return value.replace( "&", "&amp;" ).replace( "<", "&lt;" );
	}
}
