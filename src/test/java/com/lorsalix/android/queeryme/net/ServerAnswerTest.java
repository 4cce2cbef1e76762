/*
 * Checks how three app requests reach their server and how the app reads the answers, using a JDK
 * HttpServer on a free loopback port. CommentUploadTask and LoginTask build their URL from
 * Common.APPS_URL, which each of those tests points at this server, while LoadJSONTask is given
 * the full URL directly. The handler stores each request as method, URI and body in the field
 * body, and replies with whatever the field answer holds. Each test therefore sets answer before
 * making the call, then checks what was sent and what the app made of the reply. APPS_URL is put
 * back after every test.
 */
package com.lorsalix.android.queeryme.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.settings.LoginTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's requests to its server scripts and how their answers are read, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {
	/**
	 * Created for each test by startServer and stopped by stopServer.
	 */
	private HttpServer server;
	/**
	 * The last request as "METHOD URI body", written by the server's handler thread and read by
	 * the test once the app's call has returned.
	 */
	private String body;
	/**
	 * The reply text for the next request; it has no default, so a test must set it before
	 * anything reaches the server.
	 */
	private String answer;
	/**
	 * Captured when the test instance is built, before a test changes APPS_URL, so stopServer can
	 * restore the shared static value.
	 */
	private final String appsUrl = Common.APPS_URL;

	@Before
	public void startServer() throws Exception {
		// Port 0 makes the system pick a free port, which the tests read back with
		// getAddress().getPort(); the second 0 asks for the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Reads the request body to end of stream, one byte at a time, so the whole form body
			// can be recorded.
			for (int n; (n = in.read()) != -1; ) buf.write(n);
			body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + buf.toString("UTF-8");
			byte[] out = answer.getBytes("UTF-8");
			// Sending the exact length gives the client a fixed-length reply rather than a chunked
			// one.
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// APPS_URL is static, so without this a redirected address would leak into later tests in
		// the same JVM.
		Common.APPS_URL = appsUrl;
	}

	/**
	 * Runs a LoadJSONTask against the local server and returns the JSONObject its callback
	 * received, or null. The one-element array lets the lambda store that result. get() waits for
	 * the task's background work to finish, and idling the main looper then runs whatever the task
	 * posted there. Only after both steps is got[0] read.
	 */
	private JSONObject post(LinkedHashMap<String, String> params) throws Exception {
		final JSONObject[] got = { null };
		LoadJSONTask task = new LoadJSONTask("change_password",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/change_password.php", params,
				(type, file) -> got[0] = file);
		task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	@Test
	public void aCommentIsPostedFormEncodedAndOnlyASuccessAnswerCounts() throws Exception {
		Common.APPS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		answer = "<rss><comment_result>success</comment_result></rss>";
		// The text mixes a space, !, %, &, = and a non-ASCII letter to test form encoding: spaces
		// become +, the reserved signs become percent escapes, and é becomes its two UTF-8 bytes
		// %C3%A9.
		CommentUploadTask task = new CommentUploadTask("12", "5", "Great show! 100% & more=é");
		// run() is called directly, so the upload happens on this thread and its result is ready
		// when it returns.
		task.run();
		assertEquals("POST /addcomment.php appID=" + Common.APPLICATION_ID + "&storyID=12&userID=5&comment=Great+show%21+100%25+%26+more%3D%C3%A9", body);
		assertTrue(task.getSuccess());

		// Any comment_result other than success must count as failure.
		answer = "<rss><comment_result>rejected</comment_result></rss>";
		task = new CommentUploadTask("12", "5", "again");
		task.run();
		assertFalse(task.getSuccess());
	}

	@Test
	public void aLoginAnswerFillsTheUser() throws Exception {
		Common.APPS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The whitespace and line breaks around the id check that the value is trimmed before
		// being read as 42; user_beta 1 must come out as betaTester true.
		answer = "<rss>\n <login_result>success</login_result>\n <user_id>\n  42\n </user_id>\n"
				+ " <user_firstname>Kim</user_firstname>\n <user_beta>1</user_beta>\n</rss>\n";
		PrideUser user = new LoginTask("kim@x.org", "pw", 0, "228").call();
		// the password goes in the body, not in the URL
		assertTrue(body, body.startsWith("POST /login.php ") && body.contains("username=kim%40x.org") && body.contains("password=pw"));
		assertTrue(user.valid);
		assertEquals(42, user.ID);
		assertEquals("Kim", user.firstName);
		assertTrue(user.betaTester);
	}

	@Test
	public void aJsonErrorOrNoAnswerIsShownToTheUser() throws Exception {
		// handleGenericError needs a real activity on which to show its dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		answer = "{\"msg\":\"Password changed.\"}";
		JSONObject file = post(new LinkedHashMap<String, String>());
		assertEquals("Password changed.", file.getString("msg"));
		// A JSON answer with no error key is not an error: the method returns false and shows no
		// dialog.
		assertFalse(JSONError.handleGenericError(activity, file));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		answer = "{\"error\":\"No account with that email.\"}";
		// An answer with an error value makes the method return true and show that value as the
		// dialog's message.
		assertTrue(JSONError.handleGenericError(activity, post(new LinkedHashMap<String, String>())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No account with that email.", shadowOf(dialog).getMessage().toString());

		// A reply that is not JSON reaches the callback as null, and handleGenericError then shows
		// its fixed connection message.
		answer = "<html>Server error</html>";
		file = post(new LinkedHashMap<String, String>());
		assertNull(file);
		assertTrue(JSONError.handleGenericError(activity, file));
		assertEquals("Error! Check your internet connection and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
