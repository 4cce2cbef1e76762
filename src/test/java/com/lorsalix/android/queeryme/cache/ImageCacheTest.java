/*
 * Covers two parts of the cache code under Robolectric. The first test fills the on-disk image
 * store past its limit, then downloads one more image from a throwaway local HTTP server and
 * checks that only the backdated file was dropped. The second checks that a one-slot
 * ResourceManager closes the entry it pushes out, and that a SoftSet forgets a removed item.
 */
package com.lorsalix.android.queeryme.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsalix.android.queeryme.ResourceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void aDownloadBeyondTheCapEvictsTheOldestFile() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		FileCache files = FileCache.getFileCache(c);
		files.put("http://img.example/old.png", new ByteArrayInputStream(new byte[] { 1 }));
		// Gives the first listed file a modification time of 1000 ms, far older than anything
		// written next, so it is the one expected to go.
		new File(c.getCacheDir(), "images").listFiles()[0].setLastModified(1000);
		// These 250 entries are written after the backdating, so each is newer. The assertions
		// expect all of them to survive the eviction that the download triggers.
		for (int i = 0; i < 250; i++) {
			files.put("http://img.example/" + i + ".png", new ByteArrayInputStream(new byte[] { 2 }));
		}

		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The declared length of 3 matches the three bytes written below.
			exchange.sendResponseHeaders(200, 3);
			OutputStream os = exchange.getResponseBody();
			os.write(new byte[] { 3, 3, 3 });
			os.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/new.png";
		try {
			ImageCache.getSingleton(c).load(url, false);
		} finally {
			// Stopping the server in finally frees the port even when load throws.
			server.stop(0);
		}

		assertNull(files.get("http://img.example/old.png"));
		assertNotNull(files.get("http://img.example/0.png"));
		assertNotNull(files.get("http://img.example/249.png"));
		assertNotNull(files.get(url));
	}

	@Test
	public void cachesKeepWhatIsPutAndDropWhatIsRemoved() {
		boolean[] closed = new boolean[2];
		// With a capacity of 1, putting "b" must close "a", which is what the flags record.
		ResourceManager<String, Closeable> resources = new ResourceManager<String, Closeable>(1);
		resources.put("a", () -> closed[0] = true);
		assertNotNull(resources.get("a"));
		resources.put("b", () -> closed[1] = true);
		assertTrue(closed[0]);
		assertFalse(closed[1]);

		SoftSet<String> set = new SoftSet<String>();
		set.add("a");
		set.add("b");
		assertTrue(set.remove("a"));
		assertEquals(1, set.size());
		assertFalse(set.contains("a"));
	}
}
