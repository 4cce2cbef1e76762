/*
 * Runs three app flows under Robolectric against a FeedServer that is started once for the whole
 * class from the feeds folder. AppLauncher opens the loading screen and MainActivity and runs the
 * main looper for set times. Robolectric only records the intent services the app asks to start,
 * so each test takes the queued intent through startedService, builds the service and calls
 * onHandleIntent itself. It then runs the looper so that receivers and screens can react. The
 * flows covered are a publication's download and paging, the pins of an image map and the markers
 * of a business map, and the alarm run that sets geofences and notifies the user on entry.
 */
package com.lorsalix.android.queeryme.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorsalix.android.queeryme.AppLauncher;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import feedserver.FeedServer;

/**
 * What the services and the map screens do against the stand-in server: a publication downloads
 * and opens, the maps show their pins, the hourly run sets the geofences that notify the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Shared by every test in the class, so whatever state one test leaves on the server is still
	 * there for the next.
	 */
	private static FeedServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppLauncher.startServer("stubs/feedserver/feeds");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The service intent the app last started, checked to be for that service. */
	private static Intent startedService(Class<?> type) {
		// Each call removes one entry from the application's queue of started services, so calls
		// must follow the order in which the app started them; the assertion fails if the next
		// entry is for another class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void publicationDownloadsAndOpensWithItsPages() throws Exception {
		MainActivity main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
		AppLauncher.open(main, "The Hollow Monthly");
		RecyclerView list = (RecyclerView) main.findViewById(R.id.rv);
		// Tapping the first row asks for that publication's download, which queues
		// LoadPublicationService.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();

		Intent load = startedService(LoadPublicationService.class);
		// The service's work runs on this thread; the 500 ms looper run then lets its completion
		// reach the receiver that shows the dialog.
		Robolectric.buildIntentService(LoadPublicationService.class, load).create().get().onHandleIntent(load);
		AppLauncher.runLooper(500);
		// the receiver offers the finished publication
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the offer is accepted the publication opens, and the longer run gives its pages
		// time to load.
		AppLauncher.runLooper(1000);

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The publication in the feeds folder has two pages, so the last index is 1.
		assertEquals(2, pager.getAdapter().getCount());
		FrameLayout page = (FrameLayout) pager.findViewById(R.id.pageHolder);
		// the cover's image and its GoToPage overlay, which turns to page 2; a popup spot without a popup
		// image does nothing
		assertTrue(((android.widget.ImageView) page.findViewById(R.id.image)).getDrawable() != null);
		((ViewGroup) page.getChildAt(2)).getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		((ViewGroup) page.getChildAt(1)).getChildAt(0).performClick();
		// The page turn is not immediate; the looper run lets the pager settle on item 1.
		AppLauncher.runLooper(200);
		assertEquals(1, pager.getCurrentItem());

		// the page bar dragged to its left end and to its right end
		SeekBar bar = (SeekBar) main.findViewById(R.id.pageBar);
		drag(bar, 0);
		assertEquals(0, pager.getCurrentItem());
		drag(bar, bar.getWidth());
		assertEquals(1, pager.getCurrentItem());
		// Dragging to the full width must leave the bar at its maximum, which is the last page.
		assertEquals(bar.getMax(), bar.getProgress());

		// the folder list from the menu, and back to the pages
		shadowOf(main).clickMenuItem(R.id.action_folder);
		AppLauncher.runLooper(1000);
		// Going back from the folder list must bring the pager back with a page holder inside it.
		main.onBackPressed();
		AppLauncher.runLooper(1000);
		assertTrue(main.findViewById(R.id.pager).findViewById(R.id.pageHolder) != null);
	}

	/**
	 * Sends a down and an up at the same x, halfway down the bar, which puts the thumb under x.
	 * The looper run then lets the bar's listener turn the pager; x of 0 gives the first page and
	 * the bar's width gives the last.
	 */
	private static void drag(View bar, float x) throws InterruptedException {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2, 0));
		AppLauncher.runLooper(200);
	}

	@Test
	public void mapsShowTheirPinsAndOpenWhatTheyLink() throws Exception {
		MainActivity main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
		AppLauncher.open(main, "Maps");
		GridView grid = (GridView) main.findViewById(R.id.mapsGrid);
		// performItemClick needs an item view; getView with no view to reuse builds a fresh one
		// for item 0, the first map. The long run gives the map image and its pins time to load.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AppLauncher.runLooper(3000);

		// the image, a pin layout per pin, then a window per pin
		FrameLayout frames = (FrameLayout) main.findViewById(R.id.mapHolder);
		// One image plus one layout and one window per pin gives 1 + 2n = 7, so n is 3: pin i is
		// child 1 + i and its window is child 4 + i.
		assertEquals(7, frames.getChildCount());
		View pin = ((ViewGroup) frames.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, frames.getChildAt(1).getVisibility());
		pin.performClick();
		// Clicking the first pin must show the first window, child 1 + 3.
		View window = frames.getChildAt(4);
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals("Market Square", ((TextView) window.findViewById(R.id.title)).getText().toString());

		// the Directory's map: a marker per business, and its info window opens the business
		AppLauncher.open(main, "Restaurants & Cafes");
		// getMapAsync hands the map to a callback, so it is collected in this list and read once
		// the looper has run; if it never arrives, get(0) throws.
		final List<GoogleMap> map = new ArrayList<GoogleMap>();
		((MapView) main.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap m) {
				map.add(m);
			}
		});
		AppLauncher.runLooper(200);
		// The business map must show one marker per business in that category, three here.
		assertEquals(3, map.get(0).getMarkers().size());
		// Clicking the first marker's info window must put a BizFragment in the content frame,
		// titled with that marker's title.
		map.get(0).clickInfoWindow(map.get(0).getMarkers().get(0));
		AppLauncher.runLooper(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BizFragment);
		assertEquals(map.get(0).getMarkers().get(0).getTitle(), main.getActionBar().getTitle());
	}

	@Test
	public void alarmRunSetsGeofencesAndTheirTransitionNotifies() throws Exception {
		MainActivity main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Sending the first alarm the app scheduled fires it at once, which makes the app queue
		// BackgroundTaskService.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		AppLauncher.runLooper(200);
		Intent run = startedService(BackgroundTaskService.class);
		Robolectric.buildIntentService(BackgroundTaskService.class, run).create().get().onHandleIntent(run);

		// the background feed's one current event gets its fence
		boolean fenced = false;
		// The geofences are checked through the count the app logs under the tag MainActivity, and
		// exactly one is expected.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
			fenced |= item.msg.equals("1 geofences turned on!");
		}
		assertTrue(fenced);

		// Builds by hand the entry event that GeofencingEvent reads from an intent: the transition
		// type and the ids of the fences triggered.
		Intent transition = new Intent(main, GeofenceIntentService.class)
				.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
				.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {"pl_event_1203"});
		Robolectric.buildIntentService(GeofenceIntentService.class, transition).create().get().onHandleIntent(transition);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The entry notification is looked up under id 200, and its text must be the one given for
		// that event.
		Notification hello = shadowOf(nm).getNotification(200);
		assertEquals("The Riverside Art Walk starts here. Pick up a map at the Visitor Centre.",
				hello.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
