/*
 * Starts a real Fit server in a separate JVM through this class's main, inside a new temporary
 * folder whose server.cfg sets a free port. The test then requests pages over HTTP, keeping the
 * session cookie between requests. It covers install, sign-out, bad and good sign-in, an admin
 * page and the error page. Finally it writes a line to the child's stdin to make it call Fit.stop
 * and checks for exit code 0.
 */
package com.other;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import org.junit.Test;

/** `Fit` started in an empty temporary data folder serves install, sign-in, landing and admin pages; Fit.stop() ends it. */
public class ServerTest {

	/**
	 * The name=value part of the last Set-Cookie header, sent on each later request.
	 */
	String mCookie;
	int mPort;

	/** Run in the forked server: starts Fit, and calls Fit.stop() when a line arrives on stdin. */
	public static void main(String[] args) throws Exception {
		// Fit is in the unnamed package, which code in com.other cannot name directly, so its main
		// and stop are found and called by reflection.
		Class fit = Class.forName("Fit");
		fit.getMethod("main", String[].class).invoke(null, (Object) args);
		// Blocks until the parent writes a line, keeping the server up until then.
		new BufferedReader(new InputStreamReader(System.in)).readLine();
		fit.getMethod("stop").invoke(null);
	}

	String http(String query, String post) throws Exception {
		// Without a body this is a GET. Writing a body turns it into a POST of form data.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + mPort + "/?" + query).openConnection();
		if (mCookie != null) c.setRequestProperty("Cookie", mCookie);
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes("UTF-8"));
		}
		// Reading a header sends the request. The Scanner with \A then reads the whole response
		// body as one string.
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) mCookie = set.split(";")[0];
		return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void installSignInLandingAdminPageAndStop() throws Exception {
		File dir = Files.createTempDirectory("fitserver").toFile();
		// Binding to port 0 finds a free port, which is closed again so the child can bind it.
		ServerSocket s = new ServerSocket(0);
		mPort = s.getLocalPort();
		s.close();
		Files.write(new File(dir, "server.cfg").toPath(), ("port=" + mPort + "\n").getBytes());
		// Uses the same class path. The child's working folder is the temp folder, where it reads
		// server.cfg, and all its output goes to log.txt there.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), ServerTest.class.getName())
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "log.txt")).start();
		try {
			// Retries up to 100 times, 200 ms apart (about 20 s), while the connection is refused.
			// It stops once a reply has set the cookie.
			for (int i = 0; i < 100 && mCookie == null; i++) {
				try { assertTrue(http("", null).contains("newLogin")); } catch (ConnectException e) { Thread.sleep(200); }
			}
			assertTrue(http("page=com.other.Login", null).contains("newLogin"));
			// The install form creates the admin and signs them in; the landing page links to the
			// issue list and user admin.
			String landing = http("", "page=com.other.FitInstall&install=1&newLogin=boss&newPassword=pw&confirmPassword=pw");
			assertTrue(landing.contains("page=com.other.MainMenu") && landing.contains("page=com.other.AdminUsers"));
			assertTrue(http("page=com.other.Login&logout=1", null).contains("name=\"password\""));
			// After logout, the admin page asks for a password again.
			assertTrue(http("page=com.other.SysInfo", null).contains("name=\"password\""));
			assertTrue(http("", "page=com.other.Login&login=boss&password=wrong").contains("wrong password"));
			assertTrue(http("", "page=com.other.Login&login=boss&password=pw").contains("page=com.other.Unarchive"));
			String admin = http("page=com.other.SysInfo", null);
			assertTrue(admin.contains("page=com.other.AdminField") && !admin.contains("name=\"password\""));
			assertTrue(http("page=com.other.error&errorMessage=Oops", null).contains("Oops"));
			// The line ends the child's readLine, so it calls Fit.stop and should exit with 0.
			p.getOutputStream().write("stop\n".getBytes());
			p.getOutputStream().flush();
			assertEquals(0, p.waitFor());
		} finally {
			p.destroy();
			// Only files directly in the folder are deleted before the folder itself.
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
	}
}
