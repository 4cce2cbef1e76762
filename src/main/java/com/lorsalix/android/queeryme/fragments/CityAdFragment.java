/*
 * Adds to AdFragment a city label that shows the "current_city" preference (default "All Cities")
 * and opens SettingsFragment with "cityDirect" set when tapped. setupCity must run with the
 * inflated view before onResume, which reuses that stored view to refresh the label after settings
 * may have changed the city.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.settings.SettingsFragment;

public class CityAdFragment extends AdFragment
{
	private final String TAG = "CityAdFragment";

	private View mView;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores v for onResume to use later, sets the label text, and attaches the tap handler.
	 */
	public void setupCity(View v)
	{
		mView = v;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String cityname = mPrefs.getString("current_city", "All Cities");
		TextView cityView = (TextView) v.findViewById(R.id.cityLabel);
		cityView.setText(cityname);
		cityView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager FM = getFragmentManager();
				SettingsFragment SettingsFrag = new SettingsFragment();

				Bundle b = new Bundle();
				b.putBoolean("cityDirect", true);
				SettingsFrag.setArguments(b);

				// Replaces content_frame and adds the transaction to the back stack under
				// "settings", so Back returns here and onResume refreshes the label.
				FM.beginTransaction().replace(R.id.content_frame, SettingsFrag).addToBackStack("settings")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String cityname = mPrefs.getString("current_city", "All Cities");
		TextView cityView = (TextView) mView.findViewById(R.id.cityLabel);
		cityView.setText(cityname);
	}
}
