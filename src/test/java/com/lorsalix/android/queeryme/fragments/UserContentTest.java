/*
 * Each test starts the stub feed server and the app through AppLauncher, then creates an account
 * on that server and saves it into the settings before navigating. The helpers act on whatever
 * fragment currently fills the content frame. After each click, row tap, OK or back, they pump the
 * looper for a fixed time so that network results and fragment changes land before the next step.
 * Receivers, the stub's stored form responses and DataVault are used to confirm what reached the
 * server and came back.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.AppLauncher;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.GiveawayListItem;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.CreateNewAccountTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** What a logged-in user sends reaches the server and comes back into the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class UserContentTest {

	/**
	 * The server is started before each test and stopped after it.
	 */
	private FeedServer mServer;
	private MainActivity mMain;

	@Before
	public void startLoggedIn() throws Exception {
		mServer = AppLauncher.startServer("stubs/feedserver/feeds");
		mMain = AppLauncher.startMain(AppLauncher.startLoadingScreen());
		// registered as RegisterFragment does it: the server's answer saved into the settings
		PrideUser user = new CreateNewAccountTask("reader@example.org", "secret", Common.APPLICATION_ID, Common.XML_VERSION).call();
		assertTrue(user.valid);
		user.saveUserToSettings(PreferenceManager.getDefaultSharedPreferences(mMain).edit());
		// Tells the activity about the new account, then gives its reaction a second of looper
		// time.
		mMain.accountChanged();
		AppLauncher.runLooper(1000);
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	private Fragment shown() {
		return mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private View view(int id) {
		return shown().getView().findViewById(id);
	}

	private void click(int id) throws InterruptedException {
		assertTrue(view(id).performClick());
		AppLauncher.runLooper(1500);
	}

	private void clickRow(int id, int position) throws InterruptedException {
		ListView list = (ListView) view(id);
		// Builds a fresh view for the row and passes its position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppLauncher.runLooper(1500);
	}

	private void pressOk() throws InterruptedException {
		// Presses OK on the most recent alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLauncher.runLooper(1000);
	}

	private void back() throws InterruptedException {
		mMain.getSupportFragmentManager().popBackStackImmediate();
		AppLauncher.runLooper(2000);
	}

	@Test
	public void aGiveawayEntryShowsAsEnteredInTheList() throws Exception {
		AppLauncher.open(mMain, "Dining");
		// The first giveaway's status is 0 before it is entered and must be 1 after.
		assertEquals(0, ((GiveawayListItem) ((ListView) view(R.id.giveaway_list)).getAdapter().getItem(0)).status);
		clickRow(R.id.giveaway_list, 0);
		click(R.id.cartButton);
		click(R.id.enterButton);
		pressOk();
		back();
		assertEquals(1, ((GiveawayListItem) ((ListView) view(R.id.giveaway_list)).getAdapter().getItem(0)).status);
		// a pull to refresh shows each giveaway once
		int rows = ((ListView) view(R.id.giveaway_list)).getAdapter().getCount();
		((GiveawayListFragment) shown()).onRefresh();
		AppLauncher.runLooper(1500);
		assertEquals(rows, ((ListView) view(R.id.giveaway_list)).getAdapter().getCount());
	}

	@Test
	public void aCommentShowsInTheArticleOnceTheNewsIsRefreshed() throws Exception {
		AppLauncher.open(mMain, "Town Hall");
		AppLauncher.runLooper(2000);
		// Counts the city-change receivers before opening an article, to compare after coming
		// back.
		int receivers = cityReceivers();
		clickRow(R.id.the_list, 1);
		click(R.id.commentButton);
		((EditText) view(R.id.editText)).setText("Lovely benches & all");
		click(R.id.saveButton);
		assertTrue(shown() instanceof ArticleFragment);
		back();
		assertEquals(receivers, cityReceivers()); // the list's view, made again, listens once
		((ListFragment) shown()).onRefresh();
		AppLauncher.runLooper(2000);
		clickRow(R.id.the_list, 1);
		assertTrue(text(shown().getView()).contains("Lovely benches & all"));
	}

	@Test
	public void aFormLinkedFromAnInfoScreenIsSentWithTheUsersAnswers() throws Exception {
		AppLauncher.open(mMain, "Visitor Info");
		clickRow(R.id.menu_list, 1);
		// find returns the first ListView met depth first.
		lastRow((ListView) find(shown().getView(), ListView.class)).performClick(); // the form's link
		AppLauncher.runLooper(1500);
		View form = shown().getView();
		((EditText) find(form, EditText.class)).setText("Lantern walk on Friday");
		findText(form, "Town news").performClick();
		findText(form, "SUBMIT").performClick();
		AppLauncher.runLooper(1500);
		assertEquals("Thank you! The editors read every tip.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Takes the first response the stub server recorded for form 2001.
		Map<String, String> sent = mServer.formResponses("2001").get(0);
		assertEquals("Lantern walk on Friday", sent.get("element_2101"));
		// The choice element sends the id of the option clicked, not its text.
		assertEquals("2203", sent.get("element_2102"));
	}

	@Test
	public void anUploadShowsInMyPhotosAndItsCaptionCanBeChanged() throws Exception {
		AppLauncher.open(mMain, "You Shoot");
		lastRow((ListView) view(R.id.the_list)).performClick(); // My Photos
		AppLauncher.runLooper(1500);
		lastRow((ListView) view(R.id.the_list)).performClick(); // Upload photo
		AppLauncher.runLooper(500);
		// Grants the storage permission before the photo is chosen, so the picker is started
		// instead of a permission request.
		shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose existing photo
		File png = File.createTempFile("photo", ".png");
		// Writes a 40×30 PNG into a temp file to stand for the picked photo.
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the activity that was started for a result with RESULT_OK and the PNG's URI, as
		// a picker would.
		shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		AppLauncher.runLooper(1500);
		((EditText) view(R.id.caption)).setText("Heron at dawn");
		click(R.id.upload_button);
		pressOk();
		assertTrue(text(shown().getView()).contains("Pending"));

		// The scroll view's first child holds the thumbnails, and the first thumbnail is opened
		// for editing.
		ViewGroup strip = (ViewGroup) ((ViewGroup) find(shown().getView(), HorizontalScrollView.class)).getChildAt(0);
		strip.getChildAt(0).performClick();
		AppLauncher.runLooper(1000);
		assertEquals("Heron at dawn", ((EditText) view(R.id.caption)).getText().toString());
		((EditText) view(R.id.caption)).setText("Heron at dusk");
		click(R.id.upload_button);
		pressOk();
		// The edited caption must be what DataVault returns for the first pending photo.
		assertEquals("Heron at dusk", DataVault.getMyPhotoList("Pending").get(0).getCaption());
	}

	/**
	 * Counts the registered receivers whose filter has the com.lorsalix.citychanged action.
	 */
	private int cityReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(mMain.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("com.lorsalix.citychanged")) n++;
		}
		return n;
	}

	private static View lastRow(ListView list) {
		// Builds a view for the adapter's last position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/**
	 * Searches depth first and returns the first view of the given class, or null when there is
	 * none.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Searches depth first for a TextView whose text equals the given string exactly, returning
	 * null when none matches.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Concatenates every TextView's text, one per line, in depth-first order. A TextView's own
	 * children are not visited.
	 */
	private static String text(View v) {
		StringBuilder out = new StringBuilder();
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
