/*
 * Shows every movie in alphabetical sections with letter headings, and supplies the section index
 * that a list uses for fast scrolling. loadItems either starts a fetch through DataVault or, when
 * movies are already held, notifies at once. In both cases refreshComplete then rebuilds the rows,
 * records the position of each heading in sections and copies the heading letters into
 * sectionStrings. getView draws movies and headings with separate layouts. itemSelected opens a
 * movie screen and gives it the ids of all listed movies, in order, so that screen can page
 * between them.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.fragments.MovieFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ListSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MovieListAdapter extends MetaAdapter implements PrideListAdapter, SectionIndexer {
    private final String TAG = "MovieListAdapter";
    private Activity main;
    private int category = 0;
    /**
     * Holds each heading's letter and adapter position, in list order; it is null until
     * refreshComplete has run.
     */
    private List<ListSection> sections;
    /**
     * Heading letters returned by getSections, rebuilt from sections on every refresh.
     */
    private String[] sectionStrings;

    public MovieListAdapter(Activity context) {
        super(context);
        main = context;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);

        if (o instanceof Movie) {
            Movie m = (Movie) o;

            // A new row is inflated on every call, so convertView is never reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_movie, parent, false);

            TextView tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(m.getTitle());
            tv = (TextView) convertView.findViewById(R.id.description);
            tv.setText(m.getDetails());

            ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);

            if (m.hasImage()) {
                imageField.setVisibility(View.VISIBLE);
                // The logo is set first so the row shows it until Glide replaces it with the
                // downloaded image.
                imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                // Requests the movie image with maxwidth set to 200, which the detail screen's
                // title image does not do.
                String url = "http://www.listings.example/display/viewimage_movie.php?movieID=" + m.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                Glide.with(main).load(url).into(imageField);
            }
            else {
                imageField.setVisibility(View.GONE);
            }

            ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
            // Reads the color attribute from the listDisclosure style, falling back to black, and
            // tints the disclosure icon with it; the TypedArray is recycled as soon as the value
            // is read.
            int [] attrs = new int [] { android.R.attr.color /* index 0 */ };
            TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, attrs);
            int color = ta.getColor(0, Color.BLACK);
            ta.recycle();
            Drawable d = disclosure.getDrawable();
            if (d != null) {
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        else if (o instanceof ListHeader) {
            ListHeader lh = (ListHeader)o;
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
            TextView tv = (TextView)convertView.findViewById(R.id.category);
            // A header layout without a category view is left untitled instead of failing.
            if (tv != null) {
                tv.setText(lh.headerTitle);
            }
        }

        return convertView;
    }

    public boolean showCityBar() {
        return false;
    }

    public boolean showOption1() {
        return false;
    }
    public String getOption1Text() {
        return "";
    }

    public void itemSelected(int position) {
        Object o = getItem(position);

        if (o instanceof Movie) {
            Movie m = (Movie)o;

            Bundle args = new Bundle();
            args.putString("type", "movie");
            args.putInt("movie_id", m.getId());
            args.putString("title", m.getTitle());

            // Collects the ids of movie rows only, skipping headings, in display order; rows [A,
            // movie 5, movie 9, B, movie 2] give [5, 9, 2].
            List<Integer> ia = new ArrayList<Integer>();
            for (int i = 0; i < getCount(); i++) {
                Object ob = getItem(i);
                if (ob instanceof Movie) {
                    ia.add(((Movie)ob).getId());
                }
            }

            // Bundle stores a primitive int array, so the list is unboxed into one.
            int[] iarr = new int[ia.size()];
            for (int i = 0; i < iarr.length; i++) {
                iarr[i] = ia.get(i);
            }

            args.putIntArray("movie_list", iarr);
            args.putString("hint", "swipe left and right to view more movies");
            Fragment fragment = new MovieFragment();
            fragment.setArguments(args);

            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public boolean loadItems(DataVault.DataSetNotifier dsn) {
        boolean loading = false;

        // Returns true only when a fetch was started; when movies are already held, the notifier
        // is called at once and false is returned.
        if (! DataVault.hasMovies()) {
            DataVault.refreshMovies(getContext(), dsn, false);
            loading = true;
        }
        else {
            dsn.dataSetChanged("movies");
        }

        return loading;
    }

    public void refreshItems(DataVault.DataSetNotifier dsn) {
        // Always refetches, unlike loadItems, which reuses movies already held.
        DataVault.refreshMovies(getContext(), dsn, false);
    }

    public boolean expandList(DataVault.DataSetNotifier dsn, int item) {
        return false;
    }

    public void refreshComplete() {
        clear();

        String cat = "";
        sections = new ArrayList<ListSection>();
        // i is the adapter position of the next item added; each heading and each movie takes one
        // position.
        int i = 0;

        List<Movie> l = DataVault.getMovieList();
        Iterator<Movie> it = l.iterator();

        while (it.hasNext()) {
            // A heading is added whenever the first character differs from the previous movie's,
            // so getting one heading per letter needs getMovieList to return movies grouped by
            // that character. getAlpha must not be empty, since substring(0, 1) throws on an empty
            // string.
            Movie m = it.next();

            // Insert category headings into list
            if (! m.getAlpha().substring(0, 1).equals(cat)) {
                ListHeader lh = new ListHeader();
                lh.headerTitle = m.getAlpha().toUpperCase().substring(0,1);
                add(lh);

                cat = m.getAlpha().substring(0, 1);
                // The section points at the heading's own position: for Alien, Avatar, Brave the
                // headings land at 0 and 3, giving sections A at 0 and B at 3.
                sections.add(new ListSection(m.getAlpha().toUpperCase().substring(0,1), i));
                i++;
            }

            add(m);
            i++;
        }

        notifyDataSetChanged();

        sectionStrings = new String[sections.size()];
        Iterator<ListSection> sit = sections.iterator();
        i = 0;
        while (sit.hasNext()) {
            ListSection ls = sit.next();

            sectionStrings[i++] = ls.section;
        }

        // Sent after sectionStrings is rebuilt, so observers that read the section data again get
        // the new array.
        notifyDataSetInvalidated();
    }

    @Override
    public boolean hasHero() {
        return false;
    }

    @Override
    public void loadHero(ImageView iv, int width, int height) {
    }

    @Override
    public String getListTitle() {
        return "Movies";
    }

    @Override
    public void option1Changed(boolean b) {
        // n/a
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // n/a
    }

    @Override
    public void onImageChosen(Uri uri) {
        // n/a
    }

    public int getPositionForSection(int i) {
        // Throws if i is outside the recorded sections, or if no refresh has built them yet.
        ListSection ls = sections.get(i);
        return ls.index;
    }

    public int getSectionForPosition(int i) {
        // Walks sections until one starts after the given position and returns the last section
        // before it. With headings at 0, 3 and 7, position 4 stops at the third section and
        // returns 1, any position past 7 returns 2, and with no sections the result is 0.
        int sec = 0;

        for (int j = 0; j < sections.size(); j++) {
            if ((this.getPositionForSection(j) > i) && (sec <= i)) {
                break;
            }

            sec = j;
        }

        return sec;
    }

    public Object[] getSections() {
        // Returns the array itself, not a copy; it is null before the first refresh.
        return sectionStrings;
    }
}
