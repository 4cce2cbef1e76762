/*
 * Runs the full MainActivity and places fragments into its content frame through show. Buttons are
 * clicked, and the resulting dialogs are driven through Robolectric shadows. The first two tests
 * check that a text size picked in the dialog is saved in the default shared preferences and is
 * then used by the rules HTML and by an article's body. The third builds a form from rows written
 * straight into the database, then checks the labels laid out and the name/value pairs it would
 * post.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FormAndTextSizeTest {
	private MainActivity main;
	private FragmentManager fm;

	@Before
	public void startApp() {
		DataVault.init(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fm = main.getSupportFragmentManager();
	}

	/**
	 * Replaces the content frame and adds the change to the back stack. Running the pending
	 * transactions and idling the main looper makes the fragment's view exist before the fragment
	 * is looked up and returned.
	 */
	private Fragment show(Fragment f, Bundle args) {
		f.setArguments(args);
		fm.beginTransaction().replace(R.id.content_frame, f).addToBackStack(null).commit();
		fm.executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return fm.findFragmentById(R.id.content_frame);
	}

	@Test
	public void pickedTextSizeIsStoredAndUsedByTheRules() {
		Bundle args = new Bundle();
		args.putInt("giveid", 1);
		args.putString("title", "Giveaway");
		Fragment giveaway = show(new GiveawayFragment(), args);

		giveaway.getView().findViewById(R.id.textButton).performClick();
		fm.executePendingTransactions();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 2 is checked when the dialog opens, and picking item 3 must store a size of 20. The
		// 16 here is only getInt's fallback.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(3);
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(main).getInt(Common.FONT_SIZE, 16));

		giveaway.getView().findViewById(R.id.infoButton).performClick();
		fm.executePendingTransactions();
		Fragment rules = fm.findFragmentById(R.id.content_frame);
		assertTrue(rules instanceof HTMLViewFragment);
		// The rules screen's HTML must carry the stored size as a CSS font-size.
		assertTrue(rules.getArguments().getString("content").contains("font-size: 20px"));
	}

	@Test
	public void aLargerTextSizeEnlargesTheNewsArticle() {
		ContentValues v = new ContentValues();
		v.put("_id", 501);
		v.put("title", "Footbridge Reopens");
		v.put("pubDate", "Jun 05, 2027");
		v.put("body", "The footbridge is open again.");
		Database.getSingleton(main).mDb.insert("Stories", null, v);
		Bundle args = new Bundle();
		args.putInt("storyid", 501);
		Fragment article = show(new ArticleFragment(), args);
		// Records the body's size before any size is picked, for comparison.
		float normal = body(article).getTextSize();

		article.getView().findViewById(R.id.textButton).performClick();
		fm.executePendingTransactions();
		// Item 4 lies past the item checked by default, so the body text must grow.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4);
		ShadowLooper.idleMainLooper();
		assertTrue(body(article).getTextSize() > normal);
	}

	private static TextView body(Fragment article) {
		List<View> views = new ArrayList<View>();
		collect(article.getView(), views);
		for (View view : views) {
			// The body has no id here, so it is found by its exact text.
			if (view instanceof TextView && ((TextView) view).getText().toString().equals("The footbridge is open again.")) return (TextView) view;
		}
		throw new AssertionError("no article body");
	}

	@Test
	public void formIsBuiltFromItsRowsAndSendsTheAnswers() {
		SQLiteDatabase db = Database.getSingleton(main).mDb;
		ContentValues v = new ContentValues();
		v.put("id", 7);
		v.put("title", "Survey");
		v.put("instructions", "Tell us");
		v.put("login", "0");
		db.insert("Forms", null, v);
		// Each row is {id, display_order, name, type}. Element 4 belongs to form 8, so form 7 must
		// not show it.
		String[][] elements = {{"1", "2", "Name", "Text Field"}, {"2", "1", "Colour", "Multiple Choice"}, {"3", "3", "Days", "Checkboxes"}, {"4", "4", "Other", "Text Area"}};
		for (String[] e : elements) {
			v = new ContentValues();
			v.put("id", e[0]);
			v.put("form_id", e[0].equals("4") ? 8 : 7);
			v.put("display_order", e[1]);
			v.put("name", e[2]);
			v.put("type", e[3]);
			db.insert("FormElements", null, v);
		}
		// Each row is {id, element_id, name}: Red and Blue belong to Colour, Sat and Sun to Days.
		String[][] options = {{"10", "2", "Red"}, {"11", "2", "Blue"}, {"20", "3", "Sat"}, {"21", "3", "Sun"}};
		for (String[] o : options) {
			v = new ContentValues();
			v.put("id", o[0]);
			v.put("element_id", o[1]);
			v.put("name", o[2]);
			db.insert("FormElementOptions", null, v);
		}

		Bundle args = new Bundle();
		args.putString("title", "Survey");
		// The form id travels as a string under menuvar1.
		args.putString("menuvar1", "7");
		FormFragment form = (FormFragment) show(new FormFragment(), args);

		List<View> views = new ArrayList<View>();
		collect(form.getView(), views);
		List<String> labels = new ArrayList<String>();
		for (View view : views) {
			// CompoundButton is a TextView, so option texts are collected too, but EditText is
			// left out. Labels follow display_order: Colour (1), Name (2), Days (3).
			if (view instanceof TextView && !(view instanceof EditText)) labels.add(((TextView) view).getText().toString());
			// Every text field gets the answer "Ann".
			if (view instanceof EditText) ((EditText) view).setText("Ann");
			if (view instanceof CompoundButton) {
				String t = ((CompoundButton) view).getText().toString();
				// Checks Blue, Sat and Sun and leaves Red unchecked.
				if (t.equals("Blue") || t.startsWith("S")) ((CompoundButton) view).setChecked(true);
			}
		}
		assertEquals("[Tell us, Colour, Red, Blue, Name, Days, Sat, Sun, SUBMIT]", labels.toString());

		List<String> sent = new ArrayList<String>();
		for (NameValuePair p : form.getPostPairs()) sent.add(p.getName() + "=" + p.getValue());
		// Element answers follow display order. The choice sends Blue's option id 11, and the
		// checkboxes send element_3 once for each checked option, 20 and 21.
		assertEquals("[appID=" + Common.APPLICATION_ID + ", userID=-1, formID=7, element_2=11, element_1=Ann, element_3=20, element_3=21]", sent.toString());
	}

	/**
	 * Adds the view and then its descendants, depth first, in child order.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
