// Example: logs a user in, lists the users of the system and logs out, printing each result.
// java -cp "target/classes:target/lib/*" -Dsecurity.host=http://127.0.0.1:8080/Services_Security/ example/Login.java U_ID PASSWORD SYSID

import WelviNix.callSecurityServices_EXAT;

public class Login {

	public static void main ( String[] args ) {

		callSecurityServices_EXAT security = new callSecurityServices_EXAT();

		// Arguments are U_ID, PASSWORD and SYSID, in that order; the caller's IP is always given
		// as 127.0.0.1.
		security.call_VerifyLogin ( args[0], args[1], args[2], "127.0.0.1" );
		System.out.println ( "Login: " + security.ResultCode() + " " + security.ResultText() );
		// Any code but 0 means no login, so there is no login date and time to list users under or
		// log out with.
		if ( security.ResultCode() != 0 ) { return ; }
		System.out.println ( security.U_Prefix() + security.U_Fname() + " " + security.U_Lname() + ", " + security.U_DepartCode() + " " + security.U_DepartText() );
		System.out.println ( "Logged in: " + security.U_DateLogin() + " " + security.U_TimeLogin() );

		security.call_UserListSystem ( args[2] );
		System.out.println ( "Users of " + args[2] + ": " + security.ResultCode() + " " + security.ResultText() + " " + security.U_List() );

		security.call_LogOut ( args[0], args[2], security.U_DateLogin(), security.U_TimeLogin() );
		System.out.println ( "Logout: " + security.ResultCode() + " " + security.ResultText() + " " + security.U_DateLogout() + " " + security.U_TimeLogout() );
	}
}
