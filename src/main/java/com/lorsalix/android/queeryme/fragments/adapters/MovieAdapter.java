/*
 * Builds the detail screen for one movie as a list of elements that render themselves, and sends
 * taps on those elements to the right screen. The movie is looked up once in the constructor.
 * loadItems reports the data as ready at once, which leads to refreshComplete rebuilding the list
 * from DataVault: a title block, an optional trailer link, one row per screening and one link per
 * attached form. Rows that carry a record name this adapter as their handler, so a tap comes back
 * to linkSelected, which opens a trailer URL, an event screen or a form screen depending on the
 * record's type.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListMediaLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListScreening;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.UIUtils;

import java.util.Iterator;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MovieAdapter extends MetaAdapter implements LinkHandler {
    private final String TAG = "MovieAdapter";
    /**
     * Kept so linkSelected can launch the trailer URL from this activity.
     */
    private Activity main;
    /**
     * Looked up once by id in the constructor; refreshComplete uses it without a null check, so
     * the id must resolve to a stored movie.
     */
    private Movie movie;

    public MovieAdapter(Activity context, int movid) {
        super(context);
        main = context;
        movie = DataVault.getMovie(movid);
    }
    /**
     * Each ListElement builds its own view, so convertView is replaced rather than reused; items
     * of any other type return convertView unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);

        if (o instanceof ListElement) {
            ListElement le = (ListElement)o;

            convertView = le.create(this, parent);
        }

        return convertView;
    }

    public void itemSelected(int position) {
    }

    /**
     * A single movie needs no fetch, so the notifier is told at once and false is returned to say
     * nothing is loading.
     */
    public boolean loadItems(DataVault.DataSetNotifier dsn) {
        dsn.dataSetChanged("movie");
        return false;
    }

    public void refreshItems(DataVault.DataSetNotifier dsn) {

    }

    public void refreshComplete() {
        // Cleared first so that repeated refreshes rebuild the list instead of appending duplicate
        // rows.
        clear();

        ListTitle tb = new ListTitle();
        tb.title = movie.getTitle();
        tb.subtitle = movie.getDetails();
        tb.desc = movie.getSynopsis();
        // The image URL is built from the movie id and the application id; with no image the title
        // block gets a null URL.
        if (movie.hasImage()) {
            tb.imageURL = "http://www.listings.example/display/viewimage_movie.php?movieID=" + movie.getId() + "&applicationID=" + Common.APPLICATION_ID;
        }
        else {
            tb.imageURL = null;
        }
        add(tb);

        // The trailer counts as absent when its URL is empty or holds the literal text "null".
        if (movie.getTrailerURL().length() > 0 && ! movie.getTrailerURL().equals("null")) {
            ListMediaLink ll = new ListMediaLink();
            ll.text = DataVault.translateString("Watch a preview for this movie");
            ll.url = movie.getTrailerURL();
            add(ll);
        }

        // Adds one screening row for each event returned for this movie id, in the order DataVault
        // gives them.
        List<Event> l = DataVault.getScreeningEventList(0, movie.getId(), true);
        Iterator<Event> it = l.iterator();
        while (it.hasNext()) {
            Event ms = it.next();

            ListScreening ls = new ListScreening();
            ls.label = DataVault.translateString("Playing at") + ":";
            // A nonzero business id names the venue. If that business is not found, or if there is
            // no business and the location is empty or "null", line1 is left unset.
            if (ms.getBusinessID() != 0) {
                Business b = DataVault.getBusiness(ms.getBusinessID());

                if (b != null) {
                    ls.line1 = b.getName();
                }
            }
            else if (ms.getLocation().length() != 0 && ! ms.getLocation().equals("null")) {
                ls.line1 = ms.getLocation();
            }
            // Prints the start time as hour, minutes and AM/PM marker, then two spaces, then the
            // full month name, day and four-digit year.
            DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a  MMMM d, yyyy");
            ls.line2 = sdf.print(ms.getStartDate());

            // Attaching the event and this adapter makes a tap on the row call linkSelected with
            // that Event.
            ls.linkRecord = ms;
            ls.handler = this;

            add(ls);
        }

        // Form ids that do not resolve to a stored form are skipped rather than shown as empty
        // links.
        Iterator<Integer> it1 = movie.getForms().iterator();
        while (it1.hasNext()) {
            int fid = it1.next();

            Form f = DataVault.getForm(fid);
            if (f != null) {
                ListLink ll = new ListLink();
                ll.text = f.getLinkToText();
                ll.linkRecord = f;
                ll.handler = this;
                add(ll);
            }
        }

        notifyDataSetChanged();
    }

    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void linkSelected(Object object) {
        // The Movie case ignores the object passed in and opens this adapter's own trailer URL.
        if (object instanceof Movie) {
            UIUtils.launchURL(main, this.movie.getTrailerURL());
        }
        else if (object instanceof Event) {
            Event e = (Event)object;

            Bundle args = new Bundle();
            args.putString("type", "event");
            args.putInt("event_id", e.getId());
            args.putString("title", e.getTitle());

            Fragment fragment = new EventFragment();
            fragment.setArguments(args);

            // Replaces the main content frame with the event screen under an unnamed back stack
            // entry, so Back returns to this movie.
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        }
        else if (object instanceof Form) {
            Form f = (Form)object;

            Fragment fragment = new FormFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("title", f.getTitle());
            // The form id is passed as a string under the menuvar1 key, and the back stack entry
            // is named menu_form.
            args.putString("menuvar1", f.getId() + "");
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("menu_form")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // n/a
    }

    @Override
    public void onImageChosen(Uri uri) {
        // n/a
    }
}
