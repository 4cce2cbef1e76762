/*
 * Shows a single item's page, such as an event, article, sponsor, hotel, movie, info screen,
 * business or presenter, as a plain list. The adapter is picked from the "type" argument together
 * with an item id. onCreateView attaches the adapter, onStart reports analytics and asks an empty
 * PrideListAdapter to load, and dataSetChanged tells the adapter its load is complete. There is no
 * swipe refresh, paging, receiver, options menu or photo handling here.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.BizAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.ConferencePresenterAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.EventAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HotelAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.InfoScreenAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PrideListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

import org.joda.time.DateTime;

/**
 * The fragment passes itself to loadItems as the DataVault notifier, so dataSetChanged is called
 * back when the data arrive.
 */
public class ListSimpleFragment extends MetaFragment implements DataVault.DataSetNotifier {
    protected String TAG = "ListSimpleFragment";

    protected ListAdapter adapter;
    protected ListView theList;
    String listType = "";
    String analyticsName = "Unknown Page";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a "type" string. Each branch matches one exact value and reads
        // the id key that belongs to that type.
        listType = getArguments().getString("type");
        String menu1 = getArguments().getString("menuvar1");
        String menu2 = getArguments().getString("menuvar2");
        String menu3 = getArguments().getString("menuvar3");

        // Main pages
        if (listType.equals("event")) {
            // Like the other ids below, this is read with Bundle.getInt and is 0 when the key is
            // absent.
            int evID = getArguments().getInt("event_id");
            // "day" is read as epoch milliseconds. If the key is absent day is null and the event
            // shows its own start date.
            DateTime day = getArguments().containsKey("day") ? new DateTime(getArguments().getLong("day")) : null;
            adapter = new EventAdapter(getActivity(), evID, day);
            analyticsName = "Event Page";
        }
        else if (listType.equals("article")) {
            int aID = getArguments().getInt("article_id");
            adapter = new ArticleAdapter(getActivity(), aID);
            analyticsName = "Article Page";
        }
        else if (listType.equals("sponsor")) {
            int sID = getArguments().getInt("sponsor_id");
            adapter = new SponsorAdapter(getActivity(), sID);
            analyticsName = "Sponsor Page";
        }
        else if (listType.equals("hotel")) {
            int hID = getArguments().getInt("hotel_id");
            adapter = new HotelAdapter(getActivity(), hID);
            analyticsName = "Hotel Page";
        }
        else if (listType.equals("movie")) {
            int hID = getArguments().getInt("movie_id");
            adapter = new MovieAdapter(getActivity(), hID);
            analyticsName = "Movie Page";
        }
        else if (listType.equals("infoscreen")) {
            int sID = getArguments().getInt("screen_id");
            adapter = new InfoScreenAdapter(getActivity(), sID);
            analyticsName = "Info Screen Page";
        }
        else if (listType.equals("biz")) {
            int bID = getArguments().getInt("biz_id");
            adapter = new BizAdapter(getActivity(), bID);
            analyticsName = "Business Page";
        }
        else if (listType.equals("presenter")) {
            int hID = getArguments().getInt("presenter_id");
            adapter = new ConferencePresenterAdapter(getActivity(), hID);
            analyticsName = "Presenter Page";
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_list_simple, parent, false);

        this.theList = (ListView) v.findViewById(R.id.the_list);
        this.theList.setAdapter(this.adapter);

        return v;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs; nothing reloads from here.
     */
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
    }

    public void onStart() {
        super.onStart();
        MainActivity.TheMainActivity.sendViewItemListAnalytics(this.analyticsName);

        // A load is requested only when the adapter is empty. The boolean from loadItems is not
        // used, since this screen has no spinner to show.
        int num = this.adapter.getCount();
        if (num == 0) {
            if (this.adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter) adapter;
                if (ls.loadItems(this)) {
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * There is no spinner to stop, so the only step is telling the adapter that its load finished.
     * The data set name is not used.
     */
    public void dataSetChanged(String name) {
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)this.adapter;
            ls.refreshComplete();
        }
    }
}
