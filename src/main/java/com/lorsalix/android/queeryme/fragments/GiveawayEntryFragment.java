/*
 * Lets a user enter a giveaway. onCreate takes the giveaway id from the arguments and looks up its
 * name in the local Giveaway table for the header text. Pressing the button checks for a stored
 * account user id. If there is one, an AsyncTask sends the entry in the background behind a
 * progress dialog. If there is none, the login fragment replaces this one. A successful entry
 * refreshes the account and shows an OK dialog, and dismissing that dialog pops this fragment off
 * the back stack.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.GiveawayEntryTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.LoginFragment;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

public class GiveawayEntryFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener
{
	private Database mDb;
	private int giveID;
	private String giveName;
	private Activity mParent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		mParent = getActivity();
		
		// A missing "giveid" argument reads as 0, the Bundle.getInt default.
		giveID = this.getArguments().getInt("giveid");
		
		getActivity().getActionBar().setTitle(DataVault.translateString("Enter Giveaway"));
		
		String queryString = "SELECT _id, name FROM Giveaway WHERE _id=?";
		// If no row matches, giveName stays null and the header ends in "null".
		Cursor c = mDb.mDb.rawQuery(queryString, new String[] { "" + giveID });
		
		// Only the first matching row is read, and the cursor is closed whether a row matched or
		// not.
		if(c.moveToFirst())
		{
			giveName = Utils.escapeEdgeHTML(c.getString(1));
		}
		c.close();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_enter_giveaway, parent, false);
		TextView tv = (TextView)v.findViewById(R.id.headertext);
		tv.setText(DataVault.translateString("Click the button below to enter to win ")+giveName);
		Button b = (Button)v.findViewById(R.id.enterButton);
		b.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.enterButton)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// -1 is the sentinel for no stored account, so any other value counts as signed in.
			long userID = prefs.getLong("EdgeAccountUserId", -1);
			
			if(userID != -1)
			{
				// Enter contest
				new EnterContestTask().execute();
			}
			else
			{
				// Show the login fragment
				FragmentManager fm = getFragmentManager();
				LoginFragment fragment = new LoginFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("My Login"));
				fragment.setArguments(args);
				// The login screen is added to the back stack, so Back returns to this entry
				// screen.
				fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("html").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
			}
		}
	}
	
	public class EnterContestTask extends AsyncTask<Void, Void, Void>
	{
		private SimpleProgressDialog progress;
		private GiveawayEntryTask mTask;
		
		/**
		 * The user id is read again when the task is built, on the calling thread. The network
		 * task is created here but runs only in doInBackground.
		 */
		public EnterContestTask()
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mParent);
			long userid = prefs.getLong("EdgeAccountUserId", -1);
			mTask = new GiveawayEntryTask("" + giveID, "" + userid);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			mTask.run();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread after the background run, so the success flag
			// read next is final.
			progress.dismiss();
			
			if(mTask.getSuccess())
			{
				entryComplete();
			}
			else
			{
				DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", mParent);
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is created on the UI thread before the background work starts, and
			// onPostExecute dismisses it.
			progress = new SimpleProgressDialog(mParent);
			progress.show();
		}
	}
	
	private void entryComplete()
	{
		MainActivity.TheMainActivity.refreshAccount();
		// This fragment is the dialog's listener, so closing the dialog calls okDismissed.
		Utils.showOKDialog(getActivity(), "Entry Successful", "You have been entered in this contest. You will be notified via email when it is awarded.", this);
	}
	
	@Override
	public void okDismissed()
	{
		Utils.hide_keyboard(getActivity());
		// The keyboard is hidden first, then the back stack is popped at once, which leaves this
		// screen.
		getFragmentManager().popBackStackImmediate();
	}
}
