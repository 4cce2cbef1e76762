package com.lorsalix.android.queeryme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.lorsalix.android.queeryme.fragments.WeatherFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import feedserver.FeedServer;

/** Each content entry of the drawer shows its feed's rows, and a tapped row opens that item's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {

	// drawer entry, a text of its list, its first row (the title of the screen it opens), then a row of that
	// screen (null: none) and a text of the screen that one opens (or of that first screen), then that screen's title
	private static final String[][] WALK = {
		{"Town Hall", "Library Extends Saturday Hours", "Market Square Gets New Benches"},
		{"Events", "Jazz on the Terrace", "Saturday Farmers Market"},
		{"Harvest Festival", "Harvest Festival: Long Table Lunch", "Harvest Festival: Craft Fair", null, "Saturday, September 25 - All Day Event"},
		{"Blogs", "The Three Bridges Loop", "Soup Season at the Old Mill"},
		{"Photos", "Autumn on the River Path", "Footbridge Reopening"},
		{"Sponsors", "Fernhollow Rotary Club", "Greyfield Credit Union"},
		{"Hotels", "Three rooms above the Old Mill Kitchen", "Bridge House Inn"},
		{"Films", "Paper Boats", "The Lighthouse Keeper's Daughter", "July 9, 2027", "Friday, July 9, 8:00 PM - 9:36 PM"},
		{"Screenings", "Night Train to Greyfield", "The Lighthouse Keeper's Daughter"},
		{"Makers Forum Schedule", "Repair Cafe Live", "Keynote: Made in Fernhollow", "Marisol Brightwater", "Ceramicist", "Marisol Brightwater"},
		{"Speakers", "Tobias Calloway", "Rowan Ashdown", "Keynote: Made in Fernhollow", "Saturday, October 16, 9:30 AM - 10:30 AM"},
		{"Tracks", "Fix It Yourself", "Wood & Clay", "Throwing Your First Pot", "Twelve places at the wheel"},
		{"Visitor Info", "Bus Timetable", "Getting Here"},
	};

	@Test
	public void drawerEntriesShowTheirFeedsAndRowsOpenTheirItems() throws Exception {
		// Each test starts its own server on the same feeds, so the expected texts below come from
		// that folder.
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			MainActivity main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
			for (String[] step : WALK) {
				AppLauncher.open(main, step[0]);
				// The entry's name is the failure message, so a missing list shows which entry
				// failed.
				assertNotNull(step[0], waitFor(main, step[1]));
				tap(main, step[2]);
				// Each first row opens a screen titled with the row's own text.
				assertEquals(step[2], main.getActionBar().getTitle().toString());
				if (step.length > 3) {
					// A null row means the next text is looked for on the screen just opened.
					if (step[3] != null) {
						tap(main, step[3]);
					}
					assertNotNull(step[4], waitFor(main, step[4]));
					// Only rows of six check the title of the second screen as well.
					if (step.length > 5) {
						assertEquals(step[5], main.getActionBar().getTitle().toString());
					}
				}
			}

			AppLauncher.open(main, "Coffee Coupon");
			assertEquals("A free coffee at the Lantern Cafe", main.getActionBar().getTitle().toString());

			// with no app for the link, a link in a blog article and a row of More Apps leave the screen as it is
			shadowOf(main.getApplication()).checkActivities(true);
			try {
				AppLauncher.open(main, "Blogs");
				tap(main, "Soup Season at the Old Mill");
				WebView article = find(main.findViewById(R.id.content_frame), WebView.class);
				// True means the app handled the link itself, so the WebView does not load it.
				assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://blog.example/soup"));
				AppLauncher.open(main, "More Apps");
				tap(main, "Greyfield Trails");
				assertEquals("More Apps", main.getActionBar().getTitle().toString());
			} finally {
				// Switched off in finally, so later starts in this run are not checked.
				shadowOf(main.getApplication()).checkActivities(false);
			}

			// the directory opens as a map with a pin per business of the category; a pin's info window opens it
			AppLauncher.open(main, "Directory");
			// A one-element array, so the anonymous callback can store the map.
			final GoogleMap[] map = new GoogleMap[1];
			find(main.findViewById(R.id.content_frame), MapView.class).getMapAsync(new OnMapReadyCallback() {
				public void onMapReady(GoogleMap m) {
					map[0] = m;
				}
			});
			// The map arrives through the main looper; before this runs, map[0] is still null.
			AppLauncher.runLooper(100);
			StringBuilder pins = new StringBuilder();
			for (Marker marker : map[0].getMarkers()) {
				pins.append(marker.getTitle()).append(';');
			}
			// The pins come in this order, each followed by a semicolon.
			assertEquals("Bridge House Inn;Lantern Cafe;The Old Mill Kitchen;", pins.toString());
			// Index 1 is the second pin, the one the title check below expects.
			map[0].clickInfoWindow(map[0].getMarkers().get(1));
			AppLauncher.runLooper(1000);
			assertEquals("Lantern Cafe", main.getActionBar().getTitle().toString());
			main.onBackPressed();
			// Back returns to the map, whose menu holds the list action.
			AppLauncher.runLooper(1000);
			// ... and its menu action switches to the list
			shadowOf(main).clickMenuItem(R.id.action_list);
			AppLauncher.runLooper(1000);
			tap(main, "The Old Mill Kitchen");
			assertEquals("The Old Mill Kitchen", main.getActionBar().getTitle().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPullToRefreshWhileTheWeatherLoadsShowsTheLastLoad() throws Exception {
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			MainActivity main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
			// the loads wait here, to end one after the other: the screen's own, then the pull's
			final List<Runnable> loads = new ArrayList<Runnable>();
			// The loads are only queued here and run by run() below, so the test decides the order
			// in which they end.
			ShadowPausedAsyncTask.overrideExecutor(loads::add);
			AppLauncher.open(main, "Weather");
			// Everything queued so far belongs to the screen's own load; the pull's load comes
			// after.
			int first = loads.size();
			((WeatherFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
			SwipeRefreshLayout swiper = (SwipeRefreshLayout) main.findViewById(R.id.list_swipe);
			run(loads.subList(0, first));
			// With only the screen's load finished, the spinner stays on while the pull's load is
			// still waiting.
			assertEquals(true, swiper.isRefreshing());
			run(loads.subList(first, loads.size()));
			assertEquals(false, swiper.isRefreshing());
			assertNotNull(findText(main.findViewById(R.id.content_frame), "Partly Cloudy"));
		} finally {
			ShadowPausedAsyncTask.reset();
			server.stop();
		}
	}

	/** Runs the background work off the main thread, then what it posts back. */
	private static void run(List<Runnable> work) throws InterruptedException {
		// Copied because a subList is a view of the queue, which may grow while the thread runs.
		final List<Runnable> copy = new ArrayList<Runnable>(work);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				for (Runnable r : copy) {
					r.run();
				}
			}
		});
		thread.start();
		// Joined before the looper runs, so every background part is done before its results are
		// posted back.
		thread.join();
		AppLauncher.runLooper(500);
	}

	/** Taps the row (or the link in it) that shows the text, as a user would. */
	private static void tap(MainActivity main, String text) throws InterruptedException {
		View view = waitFor(main, text);
		assertNotNull(text, view);
		View row = view;
		// Walks up to the first clickable ancestor, or stops at a direct child of a list, which is
		// clicked as an item.
		while (!row.isClickable() && !(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		if (row.isClickable()) {
			row.performClick();
		} else {
			AbsListView list = (AbsListView) row.getParent();
			int position = list.getPositionForView(row);
			// The row's id comes from the adapter, as in a real tap.
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		AppLauncher.runLooper(1000);
	}

	/** The shown text view holding the text, once the screen's feed has loaded (null after 20 s). */
	private static TextView waitFor(MainActivity main, String text) throws InterruptedException {
		// 100 tries 200 ms apart give up after 20 s.
		for (int i = 0; i < 100; i++) {
			TextView view = findText(main.findViewById(R.id.content_frame), text);
			if (view != null) {
				return view;
			}
			AppLauncher.runLooper(200);
		}
		return null;
	}

	private static TextView findText(View view, String text) {
		// Hidden screens are skipped, so text left on an earlier screen is not found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A substring is enough, and the first match found depth-first wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Unlike findText, this ignores visibility.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
