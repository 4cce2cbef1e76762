/*
 * Exercises the shared Database singleton and the code that fills it and reads it back, under
 * Robolectric. Tests insert rows straight through mDb. Parsers are wired with setDatabase and
 * setUrl before run, and they read local file URIs, either temp files written here or samples
 * under stubs/feedserver/feeds. DataVault is initialised before its queries or refreshes are used.
 * Refresh tests start a stub FeedServer and pump the main looper until the notifiers have fired.
 * Many tests clear the tables they count, before and often again in finally, so that rows left by
 * other tests do not change the results.
 */
package com.lorsalix.android.queeryme.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lorsalix.android.queeryme.AppLauncher;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.rss.AppParser;
import com.lorsalix.android.queeryme.rss.ConferenceCategoryParser;
import com.lorsalix.android.queeryme.rss.ConferenceEventParser;
import com.lorsalix.android.queeryme.rss.FormElementParser;
import com.lorsalix.android.queeryme.rss.FormParser;
import com.lorsalix.android.queeryme.rss.WelcomeScreenParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void theOtherAppsFeedReplacesTheAppTable() throws Exception {
		// The feed goes into a temp file and is read through its file URI. The second app has
		// spaces around its AndroidID and an escaped ampersand in its title, so the assertions
		// check trimming and unescaping.
		File feed = File.createTempFile("otherapps", ".xml");
		Files.write(feed.toPath(), ("<rss><apps>"
				+ "<app><app_id>4</app_id><app_androidID>com.example.zed</app_androidID><app_title>Zed Guide</app_title>"
				+ "<app_type>guide</app_type><app_alpha>zed</app_alpha></app>"
				+ "<app><app_id>9</app_id><app_androidID> com.example.arts </app_androidID><app_title>Arts &amp; Film</app_title>"
				+ "<app_type>guide</app_type><app_alpha>arts</app_alpha></app>"
				+ "</apps></rss>").getBytes("UTF-8"));
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		// This row is absent from the feed. The count of 2 below shows that the table was
		// replaced, not merged.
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
	public void aFeedThatCannotBeReadKeepsTheStoredApps() throws Exception {
		// Names a file in the temp directory that is never created, so opening the feed fails.
		File feed = new File(File.createTempFile("otherapps", ".xml").getParentFile(), "missing-otherapps.xml");
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		// Clearing first leaves "Kept" as the only row, which makes firstValue's first row the one
		// to check.
		db.clearTable("App");
		db.mDb.execSQL("INSERT INTO App (_id, title) VALUES (2, 'Kept')");

		AppParser parser = new AppParser();
		parser.setDatabase(db);
		parser.setUrl(feed.toURI().toString());
		parser.run();

		assertFalse(parser.getSuccess());
		assertEquals("Kept", firstValue(db, "SELECT title FROM App"));
	}

	@Test
	public void loadingTheFeedsAgainKeepsOneCopyOfTheirChildRows() throws Exception {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		// These are child-row tables. Each count after the second load must equal the count after
		// the first.
		String[] queries = {"SELECT COUNT(*) FROM WelcomeScreenTranslation", "SELECT COUNT(*) FROM EventCategoryTranslation",
				"SELECT COUNT(*) FROM EventsCategories", "SELECT COUNT(*) FROM ConferenceEventsTracks"};
		// The second load lists the last conference event under the first track and category.
		File moved = File.createTempFile("conference_events", ".xml");
		// Reads the sample events feed and writes a copy. The trailing "<" in each pattern limits
		// the match to values that end at a closing tag.
		Files.write(moved.toPath(), new String(Files.readAllBytes(new File("stubs/feedserver/feeds/1_conference_events.xml").toPath()), "UTF-8")
				.replace("1602<", "1601<").replace("1702<", "1701<").getBytes("UTF-8"));
		// Holds each count from the first pass; null marks a slot that has not been filled yet.
		String[] once = new String[queries.length];
		// There are two passes: the sample events feed, then the altered copy. The welcome screens
		// and categories are reloaded in each pass, so every parser runs twice.
		for (String events : new String[] {sample("1_conference_events.xml"), moved.toURI().toString()}) {
			WelcomeScreenParser welcome = new WelcomeScreenParser();
			welcome.setDatabase(db);
			welcome.setUrl(sample("1_welcomescreens.xml"));
			welcome.run();
			ConferenceCategoryParser categories = new ConferenceCategoryParser();
			categories.setDatabase(db);
			categories.setUrl(sample("1_conference_event_categories.xml"));
			categories.run();
			ConferenceEventParser parser = new ConferenceEventParser();
			parser.setDatabase(db);
			parser.setUrl(events);
			parser.run();
			for (int i = 0; i < queries.length; i++) {
				if (once[i] == null) {
					once[i] = firstValue(db, queries[i]);
				} else {
					// The query is used as the failure message, so a mismatch names its table.
					assertEquals(queries[i], once[i], firstValue(db, queries[i]));
				}
			}
		}
		// A "0" would mean a table was empty on both passes, in which case the equal counts would
		// prove nothing.
		assertFalse(Arrays.asList(once).contains("0"));
	}

	@Test
	public void formElementTranslationsAreStoredApartFromTheFormTranslations() throws Exception {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		FormParser forms = new FormParser();
		forms.setDatabase(db);
		forms.setUrl(sample("1_forms.xml"));
		forms.run();
		File feed = File.createTempFile("elements", ".xml");
		// Element 2001 belongs to form 2002 and carries one translation, "Nom", for language 2.
		Files.write(feed.toPath(), ("<rss><elements><element><element_id>2001</element_id><form_id>2002</form_id>"
				+ "<element_name>Name</element_name><translation><language_id>2</language_id>"
				+ "<translation_title>Nom</translation_title></translation></element></elements></rss>").getBytes("UTF-8"));
		FormElementParser elements = new FormElementParser();
		elements.setDatabase(db);
		elements.setUrl(feed.toURI().toString());
		elements.run();

		// The element's id, 2001, is also looked up among form translations. The expected single
		// row leaves no room for an extra row written by the element parser.
		assertEquals("1", firstValue(db, "SELECT COUNT(*) FROM FormTranslation WHERE formID = 2001"));
		assertEquals("Nom", firstValue(db, "SELECT name FROM FormElementTranslation WHERE elementID = 2001"));
	}

	/**
	 * Resolves against the working directory, so the tests expect to run from the project root.
	 */
	private static String sample(String name) {
		return new File("stubs/feedserver/feeds", name).toURI().toString();
	}

	/** The first column of the query's first row. */
	private static String firstValue(Database db, String query) {
		Cursor c = db.mDb.rawQuery(query, new String[] {});
		try {
			// Returns null when the query yields no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void commentsFillTheTemplateWordForWord() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		// The body contains dollar signs and a backslash, which are special in java.util.regex
		// replacement strings. The assertions require them to come out as written.
		db.mDb.execSQL("INSERT INTO Comments (_id, date, author, userid, body) VALUES (3, 'May 1', 'Kim', '42', 'Tickets were $15 \\ $1 at the door')");
		// Links comment 3 to story 8, the id passed to loadComments below.
		db.mDb.execSQL("INSERT INTO CommentList (storyId, commentId) VALUES (8, 3)");

		String html = Database.loadComments(RuntimeEnvironment.getApplication(), "8");

		// Passing the HTML as the message shows the whole page when the check fails.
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
		// The language is named with the default locale's display language, so that setLanguage is
		// expected to choose id 2, the language of the stored translation.
		db.mDb.execSQL("INSERT INTO Language (_id, language) VALUES (2, ?)", new Object[] {Locale.getDefault().getDisplayLanguage()});
		DataVault.setLanguage();
		try {
			assertEquals("Atelier", DataVault.getConferenceEventList(0, 0, false).get(0).getTitle());
		} finally {
			// Calling setLanguage again after the Language table is emptied stops the chosen
			// language from carrying over into other tests.
			db.clearTable("Events");
			db.clearTable("Language");
			DataVault.setLanguage();
		}
	}

	@Test
	public void onlyEventsUnderWayOrStartingWithinTheHourAreHappeningNow() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		DataVault.init(RuntimeEnvironment.getApplication());
		db.clearTable("Events");
		// The same pattern as the stored date strings, offset included.
		DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
		DateTime now = DateTime.now();
		// There are three cases: one starting three days and five minutes from now, one that ended
		// 30 minutes ago, and one under way until an hour from now. Only the last should count.
		DateTime[][] times = {
			{now.plusDays(3).plusMinutes(5), now.plusDays(4)},
			{now.minusHours(2), now.minusMinutes(30)},
			{now.minusMinutes(30), now.plusHours(1)}};
		for (int i = 0; i < times.length; i++) {
			// The cases get ids 41, 42 and 43, in the order of times.
			db.mDb.execSQL("INSERT INTO Events (id, type, title, start_date, end_date) VALUES (?, 'event', 'Fair', ?, ?)",
					new Object[] {41 + i, f.print(times[i][0]), f.print(times[i][1])});
		}
		try {
			assertFalse(DataVault.getEvent(41).isHappeningNow());
			assertFalse(DataVault.getEvent(42).isHappeningNow());
			assertTrue(DataVault.getEvent(43).isHappeningNow());
		} finally {
			db.clearTable("Events");
		}
	}

	@Test
	public void screeningsListedForAMovieCarryTheirForms() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		DataVault.init(RuntimeEnvironment.getApplication());
		db.clearTable("Events");
		db.clearTable("EventForms");
		db.mDb.execSQL("INSERT INTO Events (id, type, movie_id, title, start_date) VALUES (51, 'screening', 6, 'Late Show', '2027-07-09 20:00:00 -0400')");
		db.mDb.execSQL("INSERT INTO EventForms (event_id, form_id) VALUES (51, 2003)");
		try {
			// Event 51 is a screening of movie 6 and is linked to form 2003. The list fetched with
			// 6 must carry that form id.
			assertEquals(Arrays.asList(2003), DataVault.getScreeningEventList(0, 6, false).get(0).getForms());
		} finally {
			db.clearTable("Events");
			db.clearTable("EventForms");
		}
	}

	@Test
	public void theBlogIDListHoldsEachBlogOnce() {
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		DataVault.init(RuntimeEnvironment.getApplication());
		db.clearTable("Blog");
		// The two blogs are expected in descending sortDate order, 7 then 5, each listed once.
		db.mDb.execSQL("INSERT INTO Blog (_id, sortDate) VALUES (5, 20261201), (7, 20261205)");
		try {
			assertArrayEquals(new int[] {7, 5}, DataVault.getBlogIDList());
		} finally {
			db.clearTable("Blog");
		}
	}

	@Test
	public void aBackgroundCityRefreshTellsItsNotifier() throws Exception {
		DataVault.init(RuntimeEnvironment.getApplication());
		List<String> told = new ArrayList<String>();
		// APPLICATION_ID is a shared static, so it is saved here and restored in finally. The stub
		// server holds feeds for application 1.
		int appID = Common.APPLICATION_ID;
		Common.APPLICATION_ID = 1;
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			// told::add records each name the notifier is called with.
			DataVault.refreshCities(RuntimeEnvironment.getApplication(), told::add, true, true);
			// Pumps the main looper in 100 ms steps, at most 50 times (about five seconds), and
			// stops as soon as something has been reported.
			for (int i = 0; i < 50 && told.isEmpty(); i++) {
				AppLauncher.runLooper(100);
			}
		} finally {
			server.stop();
			Common.APPLICATION_ID = appID;
		}
		// Exactly one notification, "cities", is expected.
		assertEquals(Arrays.asList("cities"), told);
		assertTrue(DataVault.getNumCities() > 0);
	}

	@Test
	public void aRefreshWhoseFeedsCannotBeReadKeepsTheStoredRows() throws Exception {
		DataVault.init(RuntimeEnvironment.getApplication());
		Database db = Database.getSingleton(RuntimeEnvironment.getApplication());
		// These tables are filled by the three refresh calls below, with both sponsor tables
		// coming from refreshSponsors.
		String[] tables = {"WelcomeScreens", "Hotels", "Sponsors", "SponsorCategories"};
		for (String table : tables) {
			db.clearTable(table);
		}
		db.mDb.execSQL("INSERT INTO WelcomeScreens (id, title) VALUES (1, 'Kept')");
		db.mDb.execSQL("INSERT INTO Hotels (hotel_id, display_order) VALUES (1, 1)");
		db.mDb.execSQL("INSERT INTO Sponsors (_id, name) VALUES (1, 'Kept')");
		db.mDb.execSQL("INSERT INTO SponsorCategories (_id, name) VALUES (1, 'Kept')");
		List<String> told = new ArrayList<String>();
		int appID = Common.APPLICATION_ID;
		// The stand-in server holds no feeds for this application.
		Common.APPLICATION_ID = 999;
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			// With no feed to read, refreshWelcomes must report false.
			assertFalse(DataVault.refreshWelcomes(null, false));
			DataVault.refreshHotels(told::add);
			DataVault.refreshSponsors(told::add);
			// Waits until three notifications have arrived or the 50 rounds run out.
			for (int i = 0; i < 50 && told.size() < 3; i++) {
				AppLauncher.runLooper(100);
			}
		} finally {
			server.stop();
			Common.APPLICATION_ID = appID;
		}
		assertEquals(3, told.size());
		for (String table : tables) {
			// Each table keeps its single seeded row, and the table name serves as the message.
			assertEquals(table, "1", firstValue(db, "SELECT COUNT(*) FROM " + table));
		}
	}
}
