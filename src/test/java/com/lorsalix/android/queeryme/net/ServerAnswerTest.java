package com.lorsalix.android.queeryme.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.settings.LoginTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's requests to its server scripts and how their answers are read, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {
	private HttpServer server;
	private String body;
	private String answer;
	private final String appsUrl = Common.APPS_URL;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (int n; (n = in.read()) != -1; ) buf.write(n);
			body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + buf.toString("UTF-8");
			byte[] out = answer.getBytes("UTF-8");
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
		Common.APPS_URL = appsUrl;
	}

	@Test
	public void aCommentIsPostedFormEncodedAndOnlyASuccessAnswerCounts() throws Exception {
		Common.APPS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		answer = "<rss><comment_result>success</comment_result></rss>";
		CommentUploadTask task = new CommentUploadTask("12", "5", "Great show! 100% & more=é");
		task.run();
		assertEquals("POST /addcomment.php appID=0&storyID=12&userID=5&comment=Great+show%21+100%25+%26+more%3D%C3%A9", body);
		assertTrue(task.getSuccess());

		answer = "<rss><comment_result>rejected</comment_result></rss>";
		task = new CommentUploadTask("12", "5", "again");
		task.run();
		assertFalse(task.getSuccess());
	}

	@Test
	public void aLoginAnswerFillsTheUser() throws Exception {
		Common.APPS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		answer = "<rss>\n <login_result>success</login_result>\n <user_id>42</user_id>\n"
				+ " <user_firstname>Kim</user_firstname>\n <user_beta>1</user_beta>\n</rss>\n";
		PrideUser user = new LoginTask("kim@x.org", "pw", 0, "228").call();
		assertTrue(body, body.startsWith("GET /login.php?") && body.contains("username=kim%40x.org"));
		assertTrue(user.valid);
		assertEquals(42, user.ID);
		assertEquals("Kim", user.firstName);
		assertTrue(user.betaTester);
	}
}
