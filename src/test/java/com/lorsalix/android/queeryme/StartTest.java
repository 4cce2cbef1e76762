/*
 * Runs the app's start in Robolectric two ways. Against the stub feed server, it checks that the
 * loading screen opens MainActivity, that the drawer mirrors the synced menu, that pause and
 * resume keep the timer count, and that a destroyed MainActivity adds no dialog for a broadcast.
 * With an unreachable proxy, it checks the connection error dialog, a retry that fails again, and
 * that continuing still opens MainActivity.
 */
package com.lorsalix.android.queeryme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.drawer.DrawerAdapter;
import com.lorsalix.android.queeryme.drawer.DrawerItem;
import com.lorsalix.android.queeryme.screens.LoadingScreenActivity;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.SettingsFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** The start: the loading screen syncs from the server, then MainActivity opens with the feeds' menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loadingScreenSyncsAndMainActivityShowsTheFeedsMenu() throws Exception {
		// The server is stopped in the finally block, so a failed assertion still releases it.
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			Intent next = AppLauncher.startLoadingScreen();
			assertNotNull(next);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			MainActivity main = AppLauncher.startMain(next);

			List<String> menu = new ArrayList<String>();
			// The menu the sync stored; its names, in order, must equal the drawer's entries that
			// have no parent, while entries with a parent only set children.
			for (SmartMenuItem item : DataVault.getSmartMenuItems()) {
				menu.add(item.getName());
			}
			List<String> top = new ArrayList<String>();
			boolean children = false;
			DrawerAdapter drawer = AppLauncher.drawer(main);
			for (int i = 0; i < drawer.getCount(); i++) {
				DrawerItem item = (DrawerItem) drawer.getItem(i);
				if (item.getParent() == null) {
					top.add(item.getItemName());
				} else {
					children = true;
				}
			}
			// Without this, an empty menu and an empty drawer would pass the equality below.
			assertTrue(menu.size() > 5);
			assertEquals(menu, top);
			assertTrue(children);

			// the first entry is open, and a return to it keeps one timer for its welcomes
			assertEquals(top.get(0), main.getActionBar().getTitle());
			// java.util.Timer names its threads "Timer-" and a number, so an equal count after
			// pause and resume means no extra timer is left running.
			int timers = timerThreads();
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
			AppLauncher.runLooper(500);
			assertEquals(timers, timerThreads());
			// the user action opens the settings
			shadowOf(main).clickMenuItem(R.id.action_user);
			AppLauncher.runLooper(200);
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);

			// a MainActivity that was closed hears no more downloads: one error for a failed load
			Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop().destroy();
			// Gives the broadcast's id a publication row, which is deleted again at the end.
			Database.getSingleton(main).mDb.execSQL("INSERT OR REPLACE INTO Publications (id, title, pages) VALUES (9901, 'Spare', 5)");
			// The baseline, so only dialogs caused by this broadcast are counted; exactly one more
			// means one activity reacted, not also the one just destroyed.
			int shown = ShadowDialog.getShownDialogs().size();
			LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.lorsalix.android.BROADCAST")
					.putExtra("com.lorsalix.android.STATUS", 0).putExtra("com.lorsalix.android.LOADUPDATE", 9901));
			AppLauncher.runLooper(100);
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			Database.getSingleton(main).mDb.execSQL("DELETE FROM Publications WHERE id = 9901");
		} finally {
			server.stop();
		}
	}

	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) n++;
		}
		return n;
	}

	/**
	 * Polls up to 600 times with runLooper(100), about a minute, until the latest dialog is a
	 * different object than previous (null before the first); the assertion fails the test on
	 * timeout.
	 */
	private static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
		AlertDialog dialog = previous;
		for (int i = 0; i < 600 && dialog == previous; i++) {
			AppLauncher.runLooper(100);
			dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		}
		assertTrue(dialog != previous);
		return dialog;
	}

	@Test
	public void unreachableServerShowsTheErrorRetriesAndContinueOpensMainActivity() throws Exception {
		// Port 0 yields a free port, which is closed again so nothing listens there; with both
		// proxies pointed at it, every HTTP and HTTPS connection is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));

		LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
		AlertDialog dialog = waitForDialog(null);
		assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());

		// "Tap to retry" loads again, and fails again
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A new dialog object must appear, so the retry ran and failed again.
		dialog = waitForDialog(dialog);
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLauncher.runLooper(100);
		// After continue, the loading screen must have started MainActivity despite the failed
		// load.
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
