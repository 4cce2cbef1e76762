/*
 * Feeds a swipe pager with one page for each presenter id in the given array, in array order.
 * FragmentStatePagerAdapter asks for pages on demand through getItem, which builds a
 * ListSimpleFragment set to type presenter for that id. getScreenTitle gives the matching
 * presenter's name for the same position.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class ConferencePresenterSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {
    /**
     * The array is kept as given: its length is the page count and each index is a page position.
     */
    private int[] presenterList;

    public ConferencePresenterSlideAdapter(final int[] list, final FragmentManager fm) {
        super(fm);
        presenterList = list;
    }

    @Override
    public Fragment getItem(int position) {
        int id = presenterList[position];
        // Ids of zero or below produce an empty page and no title.
        if (id <= 0)
            return new Fragment();

        Bundle args = new Bundle();
        args.putString("type", "presenter");
        args.putInt("presenter_id", id);

        ListSimpleFragment frag = new ListSimpleFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getCount() {
        return presenterList.length;
    }

    @Override
    public String getScreenTitle(int position) {
        int id = presenterList[position];
        if (id <= 0)
            return null;

        ConferencePresenter p = DataVault.getConferencePresenter(id);
        return p.getName();
    }

}
