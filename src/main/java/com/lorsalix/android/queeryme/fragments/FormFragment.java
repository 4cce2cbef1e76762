/*
 * Builds and submits a form screen. onCreate looks the form up in DataVault by its id.
 * onCreateView queries its elements and builds one input view for each, filling three parallel
 * lists. onStart asks for a login when the form needs one. A tap on submit turns the current
 * answers into post fields through getValues and getPostPairs, which SubmitFormTask sends off the
 * UI thread. The submitted flag, set only after a successful send, decides whether the shared OK
 * callback closes the form or opens the login screen.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.LoginFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the form whose id is the "menuvar1" argument: its instructions, then one input per
 * FormElements row in display order, and sends the answers to FORM_URL, whose XML answer holds
 * form_result "success" once they are stored.
 */
public class FormFragment extends MetaFragment implements View.OnClickListener, Utils.OKCancelDialogListener, Utils.OKShareDialogListener {
	private static final String TAG = "FormFragment";

	/**
	 * SubmitFormTask posts the answers to this address, which is built on Common.APPS_URL.
	 */
	public static final String FORM_URL = Common.APPS_URL + "addformresponse.php";

	private Form form;
	private int formID;
	private Button submitButton;
	/**
	 * Tells okPressed whether it is answering the confirmation dialog or the login question.
	 */
	private boolean submitted = false;
	// One entry per element: its id, its type and the view that holds the answer.
	private List<Integer> elementIDs = new ArrayList<Integer>();
	private List<String> elementTypes = new ArrayList<String>();
	private List<View> elementViews = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id arrives as a string, so a missing or non-numeric menuvar1 throws
		// NumberFormatException here.
		formID = Integer.parseInt(getArguments().getString("menuvar1"));
		// The form may be null. onCreateView then returns an empty scroll view with no submit
		// button, and onStart skips the login check.
		form = DataVault.getForm(formID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		scroll.addView(layout);
		if (form == null) return scroll;

		addText(layout, form.getInstructions());

		Database db = Database.getSingleton(getActivity().getApplicationContext());
		// Reading the elements in display_order sets both their order on screen and the order of
		// the element fields in the post.
		Cursor c = db.mDb.rawQuery("SELECT * FROM FormElements WHERE form_id = ? ORDER BY display_order", new String[]{"" + formID});
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String type = c.getString(c.getColumnIndex("type"));
			// Lower-casing makes type matching ignore case, so "Text Area" matches "text area". A
			// null type becomes "" and falls through to a single-line text field.
			type = type == null ? "" : type.toLowerCase();
			addText(layout, "<b>" + Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name"))) + "</b>");
			addText(layout, Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("instructions"))));

			View input;
			// A "multiple choice" element takes one answer through a RadioGroup, while
			// "checkboxes" allows several.
			boolean single = type.equals("multiple choice");
			if (single || type.equals("checkboxes")) {
				// The choices come from FormElementOptions; each option view carries its option id.
				LinearLayout choices = single ? new RadioGroup(getActivity()) : new LinearLayout(getActivity());
				choices.setOrientation(LinearLayout.VERTICAL);
				Cursor o = db.mDb.rawQuery("SELECT * FROM FormElementOptions WHERE element_id = ? ORDER BY id", new String[]{"" + id});
				while (o.moveToNext()) {
					CompoundButton choice = single ? new RadioButton(getActivity()) : new CheckBox(getActivity());
					choice.setId(View.generateViewId());
					// The tag holds the option id, which getValues reads back as the answer.
					choice.setTag(o.getInt(o.getColumnIndex("id")));
					choice.setText(Utils.escapeEdgeHTML(o.getString(o.getColumnIndex("name"))));
					choices.addView(choice);
				}
				o.close();
				input = choices;
			} else if (type.equals("rating")) {
				RatingBar rating = new RatingBar(getActivity());
				// Five stars in whole steps give ratings of 1 to 5. getValues treats 0 as
				// unanswered.
				rating.setNumStars(5);
				rating.setStepSize(1);
				input = rating;
			} else {
				EditText text = new EditText(getActivity());
				// Every type other than the choice types and "rating" becomes a text field, and
				// only "text area" gets several lines.
				if (type.equals("text area")) {
					text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					text.setMinLines(4);
				}
				input = text;
			}
			layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The three lists are appended together so that index i stays aligned across them.
			// getValues pairs them by that index.
			elementIDs.add(id);
			elementTypes.add(type);
			elementViews.add(input);
		}
		c.close();

		submitButton = new Button(getActivity());
		submitButton.setText(DataVault.translateString("Submit").toUpperCase());
		submitButton.setOnClickListener(this);
		layout.addView(submitButton);
		return scroll;
	}

	private void addText(LinearLayout layout, String html) {
		// A string that Utils.isValidString rejects adds no view, so an element without
		// instructions leaves no empty line.
		if (Utils.isValidString(html)) {
			TextView tv = new TextView(getActivity());
			tv.setText(Html.fromHtml(html));
			layout.addView(tv);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A login value of "1" with a user id of -1 raises the question before filling in. OK goes
		// to login, and Cancel leaves the form.
		if (form != null && "1".equals(form.getLogin()) && MainActivity.getUserID() == -1) {
			Utils.showOKCancelDialog(getActivity(), "Login Required", DataVault.translateString("Please log in or register to fill out this form."), this);
		}
	}

	/**
	 * The answers as they stand in the views; unanswered elements give no value.
	 */
	List<FormValue> getValues() {
		List<FormValue> values = new ArrayList<FormValue>();
		for (int i = 0; i < elementViews.size(); i++) {
			int id = elementIDs.get(i);
			View v = elementViews.get(i);
			if (v instanceof EditText) {
				// Trimming makes input made only of whitespace count as unanswered.
				String s = ((EditText) v).getText().toString().trim();
				if (s.length() > 0) values.add(new FormValue(id, s, elementTypes.get(i)));
			} else if (v instanceof RatingBar) {
				float r = ((RatingBar) v).getRating();
				if (r > 0) values.add(new FormValue(id, r));
			} else {
				// Any other view is a choice group from onCreateView, and all its children are
				// CompoundButtons.
				ViewGroup choices = (ViewGroup) v;
				for (int j = 0; j < choices.getChildCount(); j++) {
					CompoundButton choice = (CompoundButton) choices.getChildAt(j);
					// Each ticked option adds its own value, so one checkbox element can yield
					// several.
					if (choice.isChecked()) values.add(new FormValue(id, (Integer) choice.getTag()));
				}
			}
		}
		return values;
	}

	/**
	 * The fields sent to FORM_URL: appID, userID, formID and one element_<id> field per value
	 * (a checkbox element repeats its field once per ticked option).
	 */
	List<NameValuePair> getPostPairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("appID", "" + Common.APPLICATION_ID));
		// The user id is sent as it stands, including -1.
		pairs.add(new BasicNameValuePair("userID", "" + MainActivity.getUserID()));
		pairs.add(new BasicNameValuePair("formID", "" + formID));
		for (FormValue fv : getValues()) {
			String value;
			// The value's type picks which field holds the answer: an integer option id, a float
			// rating such as "4.0", or the text.
			if (fv.type.equals("int")) value = "" + fv.responseInteger;
			else if (fv.type.equals("rating")) value = "" + fv.responseFloat;
			else value = fv.responseText;
			pairs.add(new BasicNameValuePair("element_" + fv.elementID, value));
		}
		return pairs;
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			Utils.hide_keyboard(getActivity());
			// Disabling the button while the request runs keeps it from being sent twice.
			// onPostExecute enables it again.
			submitButton.setEnabled(false);
			// The pairs are built here on the UI thread because getValues reads the views. Only
			// the post itself runs in the background.
			new SubmitFormTask(getPostPairs()).execute();
		}
	}

	private class SubmitFormTask extends AsyncTask<Void, Void, Boolean> {
		private List<NameValuePair> pairs;

		SubmitFormTask(List<NameValuePair> pairs) {
			this.pairs = pairs;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any exception, network or parsing, counts as a failed send.
				return HTTPUtils.postForResult(FORM_URL, pairs, "form_result");
			} catch (Exception e) {
				Log.e(TAG, "Error sending form " + formID, e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The fragment may have been detached while the request ran, and without an activity
			// no dialog can be shown.
			if (getActivity() == null) return;
			submitButton.setEnabled(true);
			if (success) {
				// Set before the dialog, so that its OK closes the form instead of opening login.
				submitted = true;
				Utils.showOKShareDialog(getActivity(), form.getTitle(), form.getConfirmation(), FormFragment.this);
			} else {
				Utils.showOKDialog(getActivity(), "Error", "The form could not be sent. Please try again.", null);
			}
		}
	}

	/**
	 * OK of the login question opens the login screen; OK of the confirmation closes the form.
	 */
	@Override
	public void okPressed() {
		FragmentManager fm = getFragmentManager();
		// After a successful send, OK pops the form off the back stack.
		if (submitted) {
			fm.popBackStack();
			return;
		}
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putString("title", DataVault.translateString("My Login"));
		fragment.setArguments(args);
		// The login screen replaces the form under the back-stack name form_login, so Back returns
		// to the form.
		fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("form_login").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public void cancelPressed() {
		getFragmentManager().popBackStack();
	}

	@Override
	public void sharePressed() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, form.getTitle());
		// The shared text is the social media text and the link text, on separate lines.
		i.putExtra(Intent.EXTRA_TEXT, form.getSocialMediaText() + "\n" + form.getLinkToText());
		try {
			startActivity(Intent.createChooser(i, "Share with..."));
		} catch (ActivityNotFoundException ex) {
			// No app can handle the share; nothing to do
		}
		// The form closes once the chooser has been started, even when no app could share.
		getFragmentManager().popBackStack();
	}
}
