/*
 * Array adapter for the city picker. It lists a translated "All Cities" entry first, then every
 * name from DataVault.getCities(). It indexes sections by each name's upper-cased first letter for
 * fast scrolling. Each row is a checkbox, ticked when it matches the current city, and any check
 * change sends the row's name to the owning CityListFragment.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CityListAdapter extends ArrayAdapter<String> implements SectionIndexer, CheckBox.OnCheckedChangeListener  {


    private HashMap<String, Integer> mapIndex;
    private String[] sections;
    private CityListFragment parent;
    private static final String TAG = "CityListAdapter";
    private List<City> cityList;
    private ArrayList<String> cityNames;
    private String currentCity;

    // We do our own sectioning
    public CityListAdapter(CityListFragment parent, String currentCity) {

        // Initialized the array adapter.
        super(parent.getContext(), 0, new ArrayList<String>());

        // Our parent
        this.parent = parent;

        // Compared without case against each row's text to decide which checkbox starts ticked.
        this.currentCity = currentCity;

        // Cities
        cityList = DataVault.getCities();

        // Create city name list
        mapIndex = new LinkedHashMap<String, Integer>();
        cityNames = new ArrayList<String>();
        String acs = DataVault.translateString("All Cities");
        cityNames.add(acs);

        // Positions are shifted by one because "All Cities" occupies position 0.
        for (int x = 0; x < cityList.size(); x++) {

            City c = cityList.get(x);

            // Add to the names
            cityNames.add(c.getName());

            // Add to the sections
            String ch = c.getName().substring(0,1);
            ch = ch.toUpperCase(Locale.US);

            // hash the indexes
            if (!mapIndex.containsKey(ch))
                mapIndex.put(ch, x + 1); // always add 1 to account for all cities
        }

        // convert the indexes to an array
        Set<String> sectionLetters = mapIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Sections are sorted alphabetically; the map's insertion order does not matter because
        // getPositionForSection looks letters up by value.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);

        // Add the adapter;
        clear();
        addAll(cityNames);
    }

    @Override
    public int getPositionForSection(int section) {
        // Converts a section index into its letter, then into the list position stored for that
        // letter.
        return mapIndex.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        String s = this.getItem(pos);

        // Supply a view appropriate to the data.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, parent, false);

        CheckBox tv = (CheckBox) view.findViewById(R.id.cityName);
        tv.setText(s);
        if (s.equalsIgnoreCase(currentCity))
            tv.setChecked(true);

        // The listener is attached after setChecked, so ticking the current city while building
        // the row does not call cityChosen.
        tv.setOnCheckedChangeListener(this);


        return view;
    }


    @Override
    public void onCheckedChanged(CompoundButton b, boolean state) {

        // This fires on both ticking and unticking, and either one reports the row's name as the
        // chosen city.
        CheckBox cb = (CheckBox)b;
        Log.e(TAG, "Selected " + cb.getText());

        // Send it back
        parent.cityChosen(cb.getText().toString());

    }
}
