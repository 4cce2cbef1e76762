/*
 * Each test builds a bare FragmentActivity, initialises DataVault and writes rows straight into
 * the shared Database. It then builds an adapter, or commits a fragment and calls onCreateView
 * itself, and inspects the views returned. Row taps are checked through the intents that
 * Robolectric records instead of launching. Several tests clear or delete their rows afterwards so
 * that later tests start without them.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.adapters.BizAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.ConferencePresenterListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoAlbumSlideAdapter;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAddress;
import com.lorsalix.android.queeryme.fragments.list_elements.ListEmail;
import com.lorsalix.android.queeryme.fragments.list_elements.ListPhone;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;
import com.lorsalix.android.queeryme.ui.compactcalendar.CompactCalendarView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows a detail screen builds and what tapping them starts; the days the event calendar marks; the pages
 * of a photo album with ads; a menu screen's rows; a coupon that is not stored; the pages of a pager over ids;
 * the presenter list's letter headers.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailRowsTest {
	/**
	 * A fresh activity is created for each test in setUp.
	 */
	private FragmentActivity activity;
	private Database db;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		// DataVault is initialised before any adapter or fragment reads from it.
		DataVault.init(activity);
		db = Database.getSingleton(activity);
	}

	/** Taps the first row of the given type and returns the intent it started. */
	private Intent tap(BizAdapter adapter, Class<?> rowType) {
		// A throwaway parent for getView, which needs a ViewGroup to inflate against.
		FrameLayout parent = new FrameLayout(activity);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (rowType.isInstance(adapter.getItem(i))) {
				View row = adapter.getView(i, null, parent);
				// performClick returns true only when a click listener was attached and ran.
				assertTrue(row.performClick());
				// Robolectric records a started activity instead of launching it, so the intent
				// can be read back.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		// Fails the test if the adapter has no row of the requested class.
		throw new AssertionError("no " + rowType.getSimpleName() + " row");
	}

	@Test
	public void businessRowsDialWriteBrowseAndMap() {
		ContentValues v = new ContentValues();
		v.put("id", 7);
		v.put("name", "Corner Cafe");
		v.put("phone", "555-0100");
		v.put("email", "hello@cafe.example");
		v.put("url", "http://cafe.example/");
		v.put("address1", "1 Main St");
		v.put("city", "Springfield");
		v.put("photo", "0");
		db.mDb.insert("Businesses", null, v);

		BizAdapter adapter = new BizAdapter(activity, 7);
		// Builds the adapter's rows from the business inserted above before any of them are
		// tapped.
		adapter.refreshComplete();

		Intent dial = tap(adapter, ListPhone.class);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0100", dial.getDataString());

		Intent mail = tap(adapter, ListEmail.class);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:hello@cafe.example", mail.getDataString());

		Intent web = tap(adapter, ListWebsite.class);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://cafe.example/", web.getDataString());

		Intent map = tap(adapter, ListAddress.class);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
		// The spaces in the address must be percent-encoded in the geo URI.
		assertTrue(map.getDataString().contains("1%20Main%20St"));
	}

	@Test
	public void calendarMarksEveryDayOfAMultiDayEvent() {
		// From the evening of June 27 to the early morning of June 29, in the device's zone.
		db.clearTable("Events");
		ContentValues v = new ContentValues();
		v.put("id", 11);
		v.put("type", "event");
		v.put("app_id", Common.APPLICATION_ID);
		v.put("title", "Pride Weekend");
		// A DateTime built without a zone uses the default zone, and the Z in the pattern writes
		// out its offset.
		v.put("start_date", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z").print(new DateTime(2026, 6, 27, 19, 0)));
		v.put("end_date", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z").print(new DateTime(2026, 6, 29, 2, 0)));
		db.mDb.insert("Events", null, v);

		EventCalendarFragment fragment = new EventCalendarFragment();
		Bundle args = new Bundle();
		args.putString("type", "events");
		fragment.setArguments(args);
		// commitNow attaches the fragment synchronously, so its arguments and activity are in
		// place when onCreateView is called directly.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "calendar").commitNow();
		View v1 = fragment.onCreateView(LayoutInflater.from(activity), new FrameLayout(activity), null);
		CompactCalendarView calendar = (CompactCalendarView) v1.findViewById(R.id.calendar);

		// Noon on each day is probed. The 26th and 30th must have nothing, and the 27th through
		// the 29th one event each, including the 29th, although the event ends at 2 a.m. that day.
		assertEquals(0, calendar.getEvents(new DateTime(2026, 6, 26, 12, 0).toDate()).size());
		assertEquals(1, calendar.getEvents(new DateTime(2026, 6, 27, 12, 0).toDate()).size());
		assertEquals(1, calendar.getEvents(new DateTime(2026, 6, 28, 12, 0).toDate()).size());
		assertEquals(1, calendar.getEvents(new DateTime(2026, 6, 29, 12, 0).toDate()).size());
		assertEquals(0, calendar.getEvents(new DateTime(2026, 6, 30, 12, 0).toDate()).size());
	}

	@Test
	public void anAlbumWithAdsOpenedAtItsLastPhotoShowsIt() {
		// an ad after every two photos
		db.mDb.execSQL("DELETE FROM System");
		ContentValues v = new ContentValues();
		v.put("ads", "1");
		// Per the comment above, a frequency of 3 makes every third page an ad. With 12 photos
		// that gives 6 ads, so 12 + 6 = 18 pages.
		v.put("ad_frequency", 3);
		db.mDb.insert("System", null, v);
		v = new ContentValues();
		v.put("_id", 31);
		v.put("title", "Harvest Parade");
		v.put("numPhotos", 12);
		db.mDb.insert("PhotoAlbums", null, v);

		PhotoAlbumFragment album = new PhotoAlbumFragment();
		Bundle args = new Bundle();
		args.putInt("albumid", 31);
		// Index 11 is the last of photos 0 through 11.
		args.putInt("start", 11);
		album.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(album, "album").commitNow();
		// The ad settings have already been read once the fragment is attached, which the page
		// count of 18 confirms. Deleting the row spares later tests from having ads.
		db.mDb.execSQL("DELETE FROM System");

		ViewPager pager = (ViewPager) album.onCreateView(LayoutInflater.from(activity), new FrameLayout(activity), null).findViewById(R.id.pager);
		Bundle shown = new Bundle();
		((PhotoAlbumSlideAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).onSaveInstanceState(shown);
		// The shown page must hold photo 11. With an ad after each pair, five ads come before it,
		// so it sits at pager position 16.
		assertEquals(11, shown.getInt("index"));
		assertEquals(18, pager.getAdapter().getCount());
	}

	@Test
	public void aMenuScreenListsItsChildrenInDisplayOrderAndAReusedRowShowsItsText() {
		// Each row is {id, title, summary}. Screen 900 is the parent, 901 has no summary and 902
		// has one.
		String[][] screens = {{"900", "Visitor Info", ""}, {"901", "Bus Timetable", ""}, {"902", "Getting Here", "By train, bus or car"}};
		for (String[] s : screens) {
			ContentValues v = new ContentValues();
			v.put("_id", s[0]);
			v.put("title", s[1]);
			v.put("summary", s[2]);
			db.mDb.insert("Screens", null, v);
		}
		// displayOrder puts child 902 (order 1) ahead of child 901 (order 2).
		for (String[] c : new String[][] {{"901", "2"}, {"902", "1"}}) {
			ContentValues v = new ContentValues();
			v.put("parentID", 900);
			v.put("childID", c[0]);
			v.put("displayOrder", c[1]);
			db.mDb.insert("ScreenChildren", null, v);
		}

		MenuScreenFragment menu = new MenuScreenFragment();
		Bundle args = new Bundle();
		args.putInt("screen_id", 900);
		menu.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(menu, "menu").commitNow();
		ListView list = (ListView) menu.onCreateView(LayoutInflater.from(activity), new FrameLayout(activity), null).findViewById(R.id.menu_list);
		ListAdapter rows = list.getAdapter();
		// the row of the child without a summary is reused for the first child (position 0 is the header)
		View row = rows.getView(1, rows.getView(2, null, list), list);
		// The recycled row must show 902's title and a visible description, even though it was
		// first built for 901, which has no summary.
		assertEquals("Getting Here", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
		// Removes the screens and links so that other tests see no menu 900.
		db.mDb.delete("Screens", "_id IN (900, 901, 902)", null);
		db.mDb.delete("ScreenChildren", "parentID=900", null);
	}

	@Test
	public void aCouponThatIsNotStoredOpensUnderItsMenuTitle() {
		CouponFragment coupon = new CouponFragment();
		Bundle args = new Bundle();
		// No coupon 999 is stored, so the only title available is the one passed in the arguments.
		args.putInt("coupon_id", 999);
		args.putString("title", "Coffee Coupon");
		coupon.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(coupon, "coupon").commitNow();
		assertEquals("Coffee Coupon", activity.getTitle().toString());
	}

	@Test
	public void pagersOverAnIdOfZeroBuildTheirPages() {
		// a feed row without its id reads as 0, and the lists pass their rows' ids to these pagers
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MetaFragment[] screens = {new HotelFragment(), new MovieFragment(), new PresenterFragment()};
		String[] lists = {"hotel_list", "movie_list", "presenter_list"};
		for (int i = 0; i < screens.length; i++) {
			Bundle args = new Bundle();
			// Each pager gets a single id, 0, under the key its fragment reads.
			args.putIntArray(lists[i], new int[] {0});
			screens[i].setArguments(args);
			activity.getSupportFragmentManager().beginTransaction().add(screens[i], lists[i]).commitNow();
			// A null container is passed because the view is attached to host on the next line.
			View v = screens[i].onCreateView(LayoutInflater.from(activity), null, null);
			host.setContentView(v);
			// measuring populates the pager, which instantiates its pages
			v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
			// One id must yield exactly one page.
			assertEquals(1, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
		}
	}

	@Test
	public void presentersWithAnEmptyLastNameAreListed() {
		// The table is cleared so the adapter sees only the two presenters added here.
		db.clearTable("ConferencePresenters");
		String[][] names = {{"Ines", ""}, {"Marisol", "Brightwater"}};
		for (int i = 0; i < names.length; i++) {
			ContentValues v = new ContentValues();
			v.put("_id", 41 + i);
			v.put("firstname", names[i][0]);
			v.put("lastname", names[i][1]);
			db.mDb.insert("ConferencePresenters", null, v);
		}
		ConferencePresenterListAdapter adapter = new ConferencePresenterListAdapter(activity);
		adapter.refreshComplete();
		// The adapter has already built its rows, so the table can be emptied before the checks.
		db.clearTable("ConferencePresenters");
		// the first presenter, then the header B and its presenter
		assertEquals(3, adapter.getCount());
		// Position 2 is the presenter that follows the header.
		assertEquals("Marisol Brightwater", ((ConferencePresenter) adapter.getItem(2)).getName());
	}
}
