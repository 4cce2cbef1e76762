/*
 * Shows every map from DataVault in a grid under an ad area and passes a tapped cell's position to
 * MapListAdapter.itemSelected. onCreateView sets up the ads through AdFragment.initAds, then the
 * adapter and the click listener. onStart and onResume each send a list-view analytics event, with
 * "Map List" and "Maps" respectively.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.MapListAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class MapListFragment extends AdFragment implements AdapterView.OnItemClickListener {
    private GridView       theGrid;

    private MapListAdapter adapter;
    protected String       TAG = "MapsListFragment";

    public MapListFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_list, parent, false);

        initAds((RelativeLayout) v.findViewById(R.id.mapsAd));

        theGrid = (GridView) v.findViewById(R.id.mapsGrid);
        adapter = new MapListAdapter(getContext(), R.layout.grid_item_map, DataVault.getMapList());
        theGrid.setAdapter(adapter);
        theGrid.setOnItemClickListener(this);

        return v;
    }

    public void onStart() {
        super.onStart();

        Log.e(TAG, ">>> onStart <<<");

        MainActivity.TheMainActivity.sendViewItemListAnalytics("Map List");
    }

    public void onStop() {
        super.onStop();

        Log.e(TAG, ">>> onStop <<<");
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.TheMainActivity.sendViewItemListAnalytics("Maps");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header, so the position matches the adapter's list order and is passed
        // straight through.
        adapter.itemSelected(position);
    }

}
