/*
 * Screen listing cities for the user to pick one. It reads the stored city (default "All Cities")
 * and hands it to CityListAdapter, which ticks that row. A checkbox change in any row calls
 * cityChosen. That saves the name in preferences, notifies the main activity and pops this
 * fragment. Row clicks themselves only log.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class CityListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private CityListAdapter adapter;
    private static final String TAG = "CityListFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(DataVault.translateString("Cities"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_city_list, parent, false);

        // The key must match the one written in cityChosen.
        String currentCity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("current_city", "All Cities");

        adapter = new CityListAdapter(this, currentCity);
        list =  (ListView) v.findViewById(R.id.city_list);
        list.setAdapter(adapter);
        // Fast scrolling uses the letter sections supplied by the adapter's SectionIndexer.
        list.setFastScrollEnabled(true);
        list.setOnItemClickListener(this);

        return v;
    }


    public void onStart() {

        super.onStart();
    }


    public void onResume() {

        super.onResume();
    }

    /**
     * Only logs; the actual choice arrives through the checkbox listener and cityChosen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String s = adapter.getItem(position);
        Log.e(TAG, "Selected:" + s);
    }


    public void cityChosen(String s) {

        Log.e(TAG, "Selected:" + s);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_city", s);
        // commit() stores the value synchronously, so it is in place before cityChanged runs.
        editor.commit();

        MainActivity.TheMainActivity.cityChanged();

        getFragmentManager().popBackStack();
    }


}
