/*
 * Takes one user through the account screens of MainActivity against a FeedServer that the test
 * starts itself and stops in finally. settings opens the user menu and taps an entry by its label,
 * and type fills a field. click taps a button and runs the looper until a new message dialog
 * appears, and ok reads that dialog's message and presses OK. Each step checks the dialog text and
 * the values the app keeps in the default shared preferences. The steps build on each other:
 * register, edit the profile, sign out, fail to re-register and to sign in, recover the password,
 * then sign in again.
 */
package com.lorsalix.android.queeryme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsalix.android.queeryme.AppLauncher;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** The user's account through its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * Both fields are set at the start of the test, and the helpers depend on them.
	 */
	private MainActivity main;
	private FragmentManager fm;

	/**
	 * Runs any queued fragment transactions first, so a fragment just requested is already in
	 * content_frame.
	 */
	private Fragment shown() {
		fm.executePendingTransactions();
		return fm.findFragmentById(R.id.content_frame);
	}

	/** Opens the user action's settings and taps the entry of that name. */
	private Fragment settings(String entry) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_user);
		ListView list = (ListView) shown().getView();
		AppLauncher.runLooper(100);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(entry)) {
				shadowOf(list).performItemClick(i);
				return shown();
			}
		}
		throw new AssertionError("No settings entry " + entry);
	}

	private void type(Fragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	/** The message dialog shown last (the app's spinners left out). */
	private static AlertDialog latest() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Taps the button, waits for the server's answer and returns the dialog it brings. */
	private AlertDialog click(Fragment f, int id) throws Exception {
		AlertDialog before = latest();
		f.getView().findViewById(id).performClick();
		for (int i = 0; i < 100 && latest() == before; i++) {
			AppLauncher.runLooper(100);
		}
		assertTrue(latest() != before);
		return latest();
	}

	/**
	 * Reads the message before pressing OK, because the button dismisses the dialog; the 300 ms
	 * run lets whatever the OK handler starts go ahead.
	 */
	private String ok(AlertDialog dialog) throws Exception {
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppLauncher.runLooper(300);
		return message;
	}

	@Test
	public void registerEditLogOutRecoverResetAndLogIn() throws Exception {
		FeedServer server = AppLauncher.startServer("stubs/feedserver/feeds");
		try {
			main = AppLauncher.startMain(AppLauncher.startLoadingScreen());
			fm = main.getSupportFragmentManager();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
			// System.nanoTime makes the address unique.
			String email = "ann" + System.nanoTime() + "@mail.example";

			Fragment f = settings("Register");
			type(f, R.id.username, email);
			type(f, R.id.password, "first");
			type(f, R.id.verify, "first");
			assertEquals("You are now registered.", ok(click(f, R.id.register_button)));
			// The default of -1 makes a missing id fail the id > 0 check.
			long id = prefs.getLong(Common.USERID, -1);
			assertTrue(id > 0);
			assertEquals(email, prefs.getString(Common.ACCOUNT, ""));

			f = settings("My Profile");
			type(f, R.id.fname, "Ann");
			// a photo picked from the gallery (served over http here: the host can't decode a file:// one)
			shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			f.getView().findViewById(R.id.icon).performClick();
			// Takes the picker's item 1, the gallery choice; the result of the activity it starts
			// is then delivered by hand with an http URI.
			shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("http://www.profiles.example/app.png")));
			AppLauncher.runLooper(1000);
			assertTrue(ok(click(f, R.id.saveButton)).startsWith("Your photo has been submitted."));
			assertEquals("Ann", prefs.getString(Common.USERFNAME, ""));
			f = settings("My Profile");
			assertEquals("You are now signed out.", ok(click(f, R.id.signoutButton)));
			// Signing out stores -1, and the default of 0 tells a stored -1 apart from a missing
			// key.
			assertEquals(-1, prefs.getLong(Common.USERID, 0));

			f = settings("Register");
			type(f, R.id.username, email);
			type(f, R.id.password, "x");
			type(f, R.id.verify, "x");
			// The same address must be refused now that it is registered.
			assertTrue(ok(click(f, R.id.register_button)).startsWith("The email you provided has already been registered."));

			f = settings("My Login");
			type(f, R.id.username, email);
			type(f, R.id.password, "first-typo");
			assertEquals("Incorrect email/password combination", ok(click(f, R.id.sign_in_button)));
			// the stand-in Facebook cancels at once and Google answers no one: nobody is signed in
			f.getView().findViewById(R.id.facebook_login).performClick();
			f.getView().findViewById(R.id.google_login).performClick();
			// A canceled result answers the sign-in activity started by the second button, which
			// must leave the user signed out on the login screen.
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			assertEquals("Google login failed.", ok(latest()));
			assertTrue(shown() instanceof LoginFragment);
			assertEquals(-1, prefs.getLong(Common.USERID, 0));

			f = settings("Forgot Password");
			type(f, R.id.email, email);
			// After the request is submitted the app switches to the change screen, read with
			// shown(); the passcode the server issued is typed in as the old password.
			ok(click(f, R.id.submit_button));
			f = shown();
			type(f, R.id.old_password, server.passcode(email));
			type(f, R.id.password, "second");
			type(f, R.id.verify, "second");
			assertEquals("Your password has been changed.", ok(click(f, R.id.change_button)));

			f = settings("My Login");
			type(f, R.id.username, email);
			type(f, R.id.password, "second");
			assertEquals("You are now signed in.", ok(click(f, R.id.sign_in_button)));
			// Signing in again must give back the id from registration, and the profile must
			// return the first name and the photo saved earlier.
			assertEquals(id, prefs.getLong(Common.USERID, -1));
			f = settings("My Profile");
			assertEquals("Ann", ((EditText) f.getView().findViewById(R.id.fname)).getText().toString());
			AppLauncher.runLooper(1000);
			assertNotNull(((ImageView) f.getView().findViewById(R.id.icon)).getDrawable());
		} finally {
			// Runs even when the test fails, so the server's socket and threads do not outlive it.
			server.stop();
		}
	}
}
