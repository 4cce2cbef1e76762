package com.lorsalix.android.queeryme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.drawer.DrawerAdapter;
import com.lorsalix.android.queeryme.drawer.DrawerItem;
import com.lorsalix.android.queeryme.screens.LoadingScreenActivity;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import feedserver.FeedServer;

/**
 * Starts the app in Robolectric the way a phone does (README: Start), and prints what a user sees.
 * Run by `mvn -q test -Dtest=AppLauncher [-Dfeeds=DIR] [-Dopen=ENTRY] [-Dshot=FILE]`; the plain test
 * run leaves it out. Its static methods are the host's part, which the start tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	/** Starts the stand-in server on the feeds folder and points this JVM's connections at it. */
	public static FeedServer startServer(String feeds) throws Exception {
		// The server has to be running before the connections are pointed at it.
		FeedServer server = FeedServer.start(Paths.get(feeds));
		FeedServer.useAsProxy(server);
		return server;
	}

	/** Starts the launcher activity and runs the main looper until it starts another activity. */
	public static Intent startLoadingScreen() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent makes the activity start as it does from the home screen. setup()
		// takes it through create, start and resume.
		Activity loading = Robolectric.buildActivity(LoadingScreenActivity.class, launch).setup().get();
		// Up to two minutes, since the first start syncs every feed.
		return waitForStart(loading, 120000);
	}

	/** The next activity that the given one starts, or null once the time is up. */
	public static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		// The main looper runs in 100 ms slices until the activity has started another one or the
		// time is up.
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			runLooper(100);
		}
		return next;
	}

	/** Lets background work finish and runs what it posts to the main looper. */
	public static void runLooper(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// At least one slice runs even for 0 ms.
		do {
			// the clock moves on with the time waited, so animations and delayed posts run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The real sleep lets background threads do their work. The looper's clock has only
			// moved on, and that does not run them.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// Runs whatever became due in the last slice without moving the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MainActivity startMain(Intent intent) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// One second for the first screen's loads to finish and post back.
		runLooper(1000);
		return main;
	}

	public static DrawerAdapter drawer(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		// The list has header views, so its adapter wraps the DrawerAdapter, and drawer indices do
		// not count the headers.
		return (DrawerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the drawer entry of that name, as a user would. */
	public static void open(MainActivity main, String name) throws InterruptedException {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		DrawerAdapter adapter = drawer(main);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Names are matched without regard to case, and the first match wins.
			if (((DrawerItem) adapter.getItem(i)).getItemName().equalsIgnoreCase(name)) {
				// The list's positions count the headers: with one header, drawer entry 0 is at
				// position 1.
				int position = i + list.getHeaderViewsCount();
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				runLooper(1000);
				return;
			}
		}
		throw new IllegalArgumentException("No drawer entry " + name);
	}

	@Test
	public void start() throws Exception {
		// The feeds folder can be changed with -Dfeeds; this default is also the one the other
		// tests use.
		FeedServer server = startServer(System.getProperty("feeds", "stubs/feedserver/feeds"));
		try {
			Intent next = startLoadingScreen();
			if (next == null) {
				System.out.println("The loading screen started nothing.");
				return;
			}
			MainActivity main = startMain(next);
			if (System.getProperty("open") != null) {
				open(main, System.getProperty("open"));
			}

			StringBuilder out = new StringBuilder("== Drawer\n");
			DrawerAdapter adapter = drawer(main);
			for (int i = 0; i < adapter.getCount(); i++) {
				DrawerItem item = (DrawerItem) adapter.getItem(i);
				// Child entries are indented under their parent entry.
				out.append(item.getParent() == null ? "- " : "    - ").append(item.getItemName()).append('\n');
			}
			out.append("== Screen: ").append(main.getActionBar().getTitle()).append('\n');
			describe(main.findViewById(R.id.content_frame), out);

			View root = main.getWindow().getDecorView();
			// A phone drops the closed screens' views once their animations end, as it draws frames,
			// which this host doesn't: they are dropped here, as they would be by now.
			ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
			// This is a private field of ViewGroup, reached by reflection. It is null until a view
			// has disappeared from the frame.
			Field disappearing = ViewGroup.class.getDeclaredField("mDisappearingChildren");
			disappearing.setAccessible(true);
			if (disappearing.get(frame) != null) {
				((List<?>) disappearing.get(frame)).clear();
			}
			// The qualifiers give 360 x 640 dp at xhdpi, twice the base density, so the picture is
			// 720 x 1280 px.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
			try (FileOutputStream png = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			out.append("== Picture: ").append(file).append('\n');
			System.out.print(out);
		} finally {
			// The server is stopped even when the start fails, so the next test can start its own.
			server.stop();
		}
	}

	/** The text of each shown view, in the order a reader meets it. */
	private static void describe(View view, StringBuilder out) {
		// Hidden views are skipped together with everything under them.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A WebView is also a ViewGroup, so it has to be checked first. Otherwise the page text
		// would be missed.
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			String html = web.getLastLoadData() != null ? web.getLastLoadData().data
					: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
			if (html != null) {
				// Script and style blocks go first, with their content; the backreference pairs
				// each closing tag with its opening one. The remaining tags are then removed, and
				// the whitespace is collapsed.
				String text = html.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ")
						.replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
				out.append("  ").append(text).append('\n');
			}
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append("  ").append(text.toString().trim().replaceAll("\\s+", " ")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
