/*
 * Lists conference tracks by name and, on a tap, opens that track's schedule as either a calendar
 * or a plain event list. refreshComplete fills the adapter from DataVault's track list. getView
 * inflates a link-style row that shows only the track name. itemSelected packs the track id and
 * fixed menu values into arguments for whichever fragment is chosen. Loading goes through
 * DataVault.refreshConferences, the same call the presenter list uses.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.ConferenceTrack;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.EventCalendarFragment;
import com.lorsalix.android.queeryme.fragments.EventListFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class ConferenceTrackListAdapter extends MetaAdapter implements PrideListAdapter {
    private final String TAG = "ConferenceTrackListAdapter";
    private Activity main;

    @Override public boolean showCityBar() { return false; }

    public ConferenceTrackListAdapter(Activity act) {
        super(act);
        main = act;
    }

    @Override public boolean showOption1() {
        return false;
    }
    @Override public void option1Changed(boolean stat) {

    }
    @Override public boolean hasHero() { return false; }
    @Override public void loadHero(ImageView v, int maxWidth, int maxHeight) { }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {}
    @Override public void onImageChosen(Uri url) {}

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Object rawItem = getItem(position);
        if (rawItem instanceof ConferenceTrack) {
            ConferenceTrack track = (ConferenceTrack) rawItem;

            // Inflate a new view from the layout resource.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_link, parent, false);
            TextView linkLabel = (TextView) convertView.findViewById(R.id.link_label);
            // The label and image parts of the link layout are hidden so only the track name
            // shows.
            linkLabel.setVisibility(View.GONE);
            TextView link = (TextView) convertView.findViewById(R.id.text);
            link.setText(track.getName());
            ImageView imageField = (ImageView) convertView.findViewById(R.id.image);
            imageField.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void itemSelected(int pos) {
        Object rawItem = getItem(pos);
        // Only ConferenceTrack items react to taps.
        if (rawItem instanceof ConferenceTrack) {
            ConferenceTrack track = (ConferenceTrack) rawItem;

            Bundle args = new Bundle();
            args.putString("title", track.getName());
            args.putString("type", "conference_schedule");

            // The track id selects the schedule, the menuvar keys get the fixed strings shown, and
            // the same Bundle goes to whichever fragment is chosen below.
            args.putInt("track", track.getId());
            args.putString("menuvar1", "ALL");
            args.putString("menuvar2", "1");
            args.putString("menuvar3", "");
            args.putString("menuvar4", "1");
            args.putString("menuvar5", "1");

            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            // MainActivity's shouldDisplayCalendar, given the key conf_calendar_view and "1",
            // picks calendar or list; both branches replace the content frame the same way.
            if (MainActivity.TheMainActivity.shouldDisplayCalendar("conf_calendar_view", "1")) {
                EventCalendarFragment f = new EventCalendarFragment();
                f.setArguments(args);
                // The back stack entry is named menu_conf, unlike the unnamed entries in the other
                // adapters here, so the fragment manager can pop back to it by that name.
                fm.beginTransaction()
                        .replace(R.id.content_frame, f)
                        .addToBackStack("menu_conf")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
            else {
                EventListFragment f = new EventListFragment();
                f.setArguments(args);
                fm.beginTransaction()
                        .replace(R.id.content_frame, f)
                        .addToBackStack("menu_conf")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        // Returns true when a fetch was started; when the data is already there, the change is
        // reported at once.
        boolean doLoad = DataVault.refreshConferences(getContext(), fragment, false, true);
        if (!doLoad) {
            fragment.dataSetChanged("tracks");
        }
        return doLoad;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        // Differs from loadItems only in passing true as the third argument, and the returned flag
        // is ignored.
        DataVault.refreshConferences(getContext(), fragment, true, true);
    }

    @Override
    public void refreshComplete() {
        // Clearing before addAll makes each refresh replace the rows rather than append to them.
        clear();
        addAll(DataVault.getConferenceTracks());
        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Conference Tracks";
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier fragment, int position) {
        // Tracks never expand, so false is returned for every position.
        return false;
    }
}
