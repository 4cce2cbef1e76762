/*
 * Pages through a fixed array of movie ids. It creates a list fragment for each movie page and
 * takes each page's title from the stored movie. Ids of zero or below produce a blank page with a
 * null title.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class MovieSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {
    /**
     * Held by reference; its length is the number of pages.
     */
    private int movieList[];

    public MovieSlideAdapter(int[] list, FragmentManager fm) {
        super(fm);

        movieList = list;
    }

    @Override
    public int getCount() {
        return movieList.length;
    }

    @Override
    public Fragment getItem(int position) {
        int movid = movieList[position];
        ListSimpleFragment fragment;

        // An empty page for an invalid movie id
        if (movid <= 0) {
            return new Fragment();
        }
        else {
            // The page's fragment learns which movie to show only from these type and id
            // arguments.
            Bundle args = new Bundle();
            args.putString("type", "movie");
            args.putInt("movie_id", movid);

            fragment = new ListSimpleFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public String getScreenTitle(int position) {
        String title = null;
        int movid = movieList[position];

        // No title for an invalid movie id
        if (movid <= 0) {
            return title;
        }
        else {
            // Assumes every positive id resolves to a stored movie, because getTitle is called
            // without a null check.
            Movie m = DataVault.getMovie(movid);

            title = m.getTitle();
        }

        return title;
    }
}
