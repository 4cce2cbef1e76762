package com.lorsalix.android.queeryme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.rss.AppParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void theOtherAppsFeedReplacesTheAppTable() throws Exception {
		File feed = File.createTempFile("otherapps", ".xml");
		Files.write(feed.toPath(), ("<rss><apps>"
				+ "<app><app_id>4</app_id><app_androidID>com.example.zed</app_androidID><app_title>Zed Guide</app_title>"
				+ "<app_type>guide</app_type><app_alpha>zed</app_alpha></app>"
				+ "<app><app_id>9</app_id><app_androidID> com.example.arts </app_androidID><app_title>Arts &amp; Film</app_title>"
				+ "<app_type>guide</app_type><app_alpha>arts</app_alpha></app>"
				+ "</apps></rss>").getBytes("UTF-8"));
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		db.mDb.execSQL("INSERT INTO App (_id, title) VALUES (1, 'Gone')");

		AppParser parser = new AppParser();
		parser.setDatabase(db);
		parser.setUrl(feed.toURI().toString());
		parser.run();

		assertTrue(parser.getSuccess());
		// The query AppsListFragment lists the apps with.
		Cursor c = db.mDb.rawQuery("SELECT _id, AndroidID, title, type, alpha FROM App ORDER BY alpha", new String[] {});
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(9, c.getInt(0));
		assertEquals("com.example.arts", c.getString(1));
		assertEquals("Arts & Film", c.getString(2));
		c.moveToNext();
		assertEquals("Zed Guide", c.getString(2));
		c.close();
	}

	@Test
	public void commentsFillTheTemplateWordForWord() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		db.mDb.execSQL("INSERT INTO Comments (_id, date, author, userid, body) VALUES (3, 'May 1', 'Kim', '42', 'Tickets were $15 \\ $1 at the door')");
		db.mDb.execSQL("INSERT INTO CommentList (storyId, commentId) VALUES (8, 3)");

		String html = Database.loadComments(RuntimeEnvironment.getApplication(), "8");

		assertTrue(html, html.contains("id=\"comment-42\""));
		assertTrue(html, html.contains("<b>Kim</b>"));
		assertTrue(html, html.contains(">Tickets were $15 \\ $1 at the door</p>"));
	}

	@Test
	public void conferenceEventsShowTheTranslationTheirParserStored() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		DataVault.init(RuntimeEnvironment.getApplication());
		db.clearTable("Events");
		db.clearTable("Language");
		db.mDb.execSQL("INSERT INTO Events (id, type, title, start_date) VALUES (31, 'conference', 'Workshop', '2027-10-16 09:30:00 -0400')");
		db.mDb.execSQL("INSERT INTO EventTranslation (eventID, languageID, name, summary, body, location) VALUES (31, 2, 'Atelier', '', '', '')");
		db.mDb.execSQL("INSERT INTO Language (_id, language) VALUES (2, ?)", new Object[] {Locale.getDefault().getDisplayLanguage()});
		DataVault.setLanguage();
		try {
			assertEquals("Atelier", DataVault.getConferenceEventList(0, 0, false).get(0).getTitle());
		} finally {
			db.clearTable("Events");
			db.clearTable("Language");
			DataVault.setLanguage();
		}
	}
}
