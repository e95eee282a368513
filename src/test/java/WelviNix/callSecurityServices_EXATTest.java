/*
 * Tests each call of callSecurityServices_EXAT end to end against one SecurityServices process,
 * launched once for the whole class. startStub picks a free port, launches the process, waits for
 * its first printed line and then sets security.host so that clients built afterwards talk to it;
 * stopStub ends it. Every test builds its own client, but all share that one process, whose
 * recorded logins and changed passwords last until stopStub. changePassword leaves anan with a new
 * password for the rest of the run, and no other test signs in as anan.
 */
package WelviNix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs each call against the stand-in service, started as the README says, on stubs/users.tsv.
class callSecurityServices_EXATTest {

	static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		int port = freePort();
		// The process is started with the running JVM's own java binary. Merging stderr into
		// stdout means a startup error becomes the line read below, so it shows in the failed
		// assertion instead of going unseen.
		stub = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/SecurityServices.java", "" + port )
			.redirectErrorStream( true ).start();
		// its first line is printed once it listens
		String line = new BufferedReader( new InputStreamReader( stub.getInputStream() ) ).readLine();
		assertEquals( "Services_Security stand-in on http://127.0.0.1:" + port + "/Services_Security/", line );
		// This is the same property the example passes with -D, so clients constructed after this
		// line use the launched process.
		System.setProperty( "security.host", "http://127.0.0.1:" + port + "/Services_Security/" );
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port. The socket is closed on return, so the port is free
		// again for the process, or, in serviceNotReached, left with nothing listening.
		try ( ServerSocket free = new ServerSocket( 0 ) ) { return free.getLocalPort(); }
	}

	@AfterAll
	static void stopStub() {
		// Ending the process drops its recorded logins and anan's changed password, so the next
		// run starts again from the users file.
		stub.destroy();
	}

	@Test
	void login() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_VerifyLogin( "somchai", "Somchai#2026", "ACC", "127.0.0.1" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		assertEquals( "somchai สมชาย ใจดี IT01 ฝ่ายเทคโนโลยีสารสนเทศ", security.U_ID() + " " + security.U_Fname() + " " + security.U_Lname() + " " + security.U_DepartCode() + " " + security.U_DepartText() );
		// The service builds the date with LocalDate.toString, which is 10 characters, and the
		// time with HH:mm:ss, which is 8.
		assertEquals( 10, security.U_DateLogin().length() );
		assertEquals( 8, security.U_TimeLogin().length() );

		security.call_VerifyLogin( "somchai", "wrong", "ACC", "127.0.0.1" );
		// The service answers 1 both for an unknown user and for a wrong password.
		assertEquals( 1, security.ResultCode() );
	}

	@Test
	void userDetail() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_GetUserDetail( "suda" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		assertEquals( "นางสาว สุดา รักงาน AC02 ฝ่ายบัญชี", security.U_Prefix() + " " + security.U_Fname() + " " + security.U_Lname() + " " + security.U_DepartCode() + " " + security.U_DepartText() );
		// The service writes the text null for an empty field, and this assertion expects the
		// client to hand that back as an empty string.
		assertEquals( "", security.U_Position() );
	}

	@Test
	void usersOfSystem() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_UserListSystem( "ACC" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		// The order follows the users file, because the service keeps users in a LinkedHashMap.
		assertEquals( "somchai,suda", security.U_List() );
	}

	@Test
	void logout() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_VerifyLogin( "suda", "Suda@1234", "ACC", "127.0.0.1" );
		// The logout only matches while the login is still open and the user, system, date and
		// time are those this login returned.
		security.call_LogOut( "suda", "ACC", security.U_DateLogin(), security.U_TimeLogin() );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		assertEquals( 10, security.U_DateLogout().length() );
		assertEquals( 8, security.U_TimeLogout().length() );
	}

	@Test
	void changePassword() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_ChangePassword( "anan", "Anan!5678", "Anan!9999", "Anan!9999", "HR" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		assertEquals( 10, security.P_DateNextExpire().length() );

		security.call_VerifyLogin( "anan", "Anan!9999", "HR", "127.0.0.1" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		security.call_VerifyLogin( "anan", "Anan!5678", "HR", "127.0.0.1" );
		// The old password must now fail, which shows the change took effect on the server.
		assertNotEquals( 0, security.ResultCode() );

		security.call_ChangePassword( "anan", "Anan!9999", "one", "other", "HR" );
		// Mismatched new passwords are refused by the service with code 5.
		assertNotEquals( 0, security.ResultCode() );
	}

	@Test
	void passwordEncrypt() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_PasswordEncrypt( "Somchai#2026" );
		assertEquals( 0, security.ResultCode(), security.ResultText() );
		String encoded = security.U_Pass();
		assertNotEquals( "Somchai#2026", encoded );
		security.call_PasswordEncrypt( "Somchai#2026" );
		// Encoding the same input twice must give the same text, because the service hashes it
		// with SHA-256 and no salt.
		assertEquals( encoded, security.U_Pass() );
	}

	@Test
	void callerFieldsAreChecked() {
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		security.call_GetUserDetail( " " );
		assertEquals( "9 โปรดระบุรหัสผู้ใช้", security.ResultCode() + " " + security.ResultText() );
		security.call_UserListSystem( "" );
		assertEquals( "9 โปรดระบุรหัสระบบงาน", security.ResultCode() + " " + security.ResultText() );
		// The date is not in the 10-character form that logins return, so the client is expected
		// to reject it.
		security.call_LogOut( "suda", "ACC", "12/12/26", "10:00:00" );
		assertEquals( "9 โปรดตรวจสอบวันที่ Login", security.ResultCode() + " " + security.ResultText() );
		security.call_ChangePassword( "suda", "Suda@1234", "new", "", "ACC" );
		assertEquals( "9 โปรดระบุรหัสผ่านใหม่ให้ครบทั้ง 2 ช่อง", security.ResultCode() + " " + security.ResultText() );
		security.call_VerifyLogin( "suda", "", "ACC", "127.0.0.1" );
		assertEquals( "9 โปรดระบุรหัสผ่าน", security.ResultCode() + " " + security.ResultText() );
	}

	@Test
	void serviceNotReached() throws Exception {
		String host = System.getProperty( "security.host" );
		int port = freePort();
		System.setProperty( "security.host", "http://127.0.0.1:" + port + "/Services_Security/" );
		callSecurityServices_EXAT security = new callSecurityServices_EXAT();
		// The property is restored before the call, so the expected -1 can only come from the
		// unreachable address the client saw when it was built.
		System.setProperty( "security.host", host );
		security.call_GetUserDetail( "suda" );
		assertEquals( -1, security.ResultCode() );
	}
}
