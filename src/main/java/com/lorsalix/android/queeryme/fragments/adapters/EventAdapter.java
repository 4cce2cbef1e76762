/*
 * Builds the detail screen for one event as a list of rows that draw themselves, and opens other
 * screens from the links on those rows. The constructor fetches the event from DataVault once.
 * refreshComplete clears the list and appends rows in a fixed order: title block, all-day or
 * start-end block, business or address, presenters, website, tickets, forms, hub link, then the
 * HTML description. Link rows get this adapter as their handler, and linkSelected picks a fragment
 * by the type of the row's record and swaps it into the main content frame.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Movie;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.fragments.EventCalendarFragment;
import com.lorsalix.android.queeryme.fragments.EventListFragment;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.MovieFragment;
import com.lorsalix.android.queeryme.fragments.PresenterFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAddress;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAllDay;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBeginEnd;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBiz;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTickets;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListViewEventsLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adapter displaying a single event.
 *
 * Shows public info about event with link to displays and sub-events as appropriate.
 */
public class EventAdapter extends MetaAdapter implements LinkHandler
{
    private final String TAG = "EventAdapter";

    private Event event;

    private Activity main;

    private boolean showTime = true;
    private boolean showLocation = true;
    DateTime day;

    /**
     * The event is looked up here and never again, and refreshComplete uses it with no null check,
     * so eventID must name an event DataVault holds when the adapter is built.
     */
    public EventAdapter(Activity a, int eventID, DateTime day)
    {
        super(a);
        main = a;

        event = DataVault.getEvent(eventID);
        this.day = day;
    }

    /**
     * Reports the adapter as not refreshable; refreshItems below is empty to match.
     */
    @Override
    public boolean isRefreshable()
    {
        return false;
    }

    /**
     * Tapping a whole row does nothing; navigation from this screen goes through linkSelected on
     * rows that have this adapter as handler.
     */
    @Override
    public void itemSelected(int position)
    {
        // do nothing
    }


    /**
     * Each call builds a new view from the row's ListElement, so a recycled convertView is not
     * reused for element rows; any other item gets convertView back unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object o = getItem(position);

        if (o instanceof ListElement)
        {
            ListElement le = (ListElement) o;
            convertView = le.create(this, parent);
        }

        return convertView;
    }

    @Override
    public void onImageChosen(Uri u)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Loads nothing: it tells the notifier that the "event" data set changed and returns false,
     * and the rows themselves are built only in refreshComplete.
     */
    @Override
    public boolean loadItems(final DataVault.DataSetNotifier fragment)
    {

        fragment.dataSetChanged("event");
        return false;
    }


    @Override
    public void refreshItems(DataVault.DataSetNotifier f)
    {

    }

    /**
     * Clearing first makes repeat calls replace the rows instead of appending a second copy.
     */
    @Override
    public void refreshComplete()
    {
        clear();

        ListTitle tb = new ListTitle();
        tb.title = event.getTitle();

        // Full month name and day with no year.
        DateTimeFormatter sdf = DateTimeFormat.forPattern("MMMM d");

        String s;
        // Only the day of year is compared: differing days give "<start> thru <end>" with the
        // translated joiner, and a same-day event shows only its start.
        if (event.getStartDate().getDayOfYear() != event.getEndDate().getDayOfYear())
        {
            s = sdf.print(event.getStartDate())
                    + " "
                    + DataVault.translateString("thru")
                    + " "
                    + sdf.print(event.getEndDate());
        }
        else
        {
            s = sdf.print(event.getStartDate());
        }

        tb.subtitle = s;
        tb.desc = event.getSynopsis();
        tb.imageURL = event.getPhotoURL();

        // For a screening whose movie DataVault knows, the title row gets the Movie as its record,
        // which leads to the Movie branch of linkSelected; if the movie is missing, the title gets
        // no handler.
        if (event.isScreening())
        {
            Movie m = DataVault.getMovie(event.getMovieID());
            if (m != null)
            {
                tb.handler = this;
                tb.linkRecord = m;
            }
        }

        add(tb);


        // An all-day event shows the day passed to the constructor, when there is one, instead of
        // its own start and end, so the detail view reflects the day it was opened from.
        if (event.isAllDayEvent())
        {
            ListAllDay ldt = new ListAllDay();
            ldt.day = day != null ? day : event.getStartDate();
            ldt.title = event.getTitle();
            ldt.desc = event.getSynopsis();
            add(ldt);
        }
        else
        {
            ListBeginEnd ldt = new ListBeginEnd();
            ldt.start = event.getStartDate();
            ldt.end = event.getEndDate();
            ldt.title = event.getTitle();
            ldt.desc = event.getSynopsis();
            add(ldt);
        }

        // A business ID of 0 means no linked business and falls back to the plain location; a
        // nonzero ID whose business is missing adds neither row.
        if (event.getBusinessID() != 0)
        {
            Business b = DataVault.getBusiness(event.getBusinessID());
            if (b != null)
            {
                ListBiz lb = new ListBiz();
                lb.name = b.getName();
                lb.bizID = b.getId();
                add(lb);
            }
        }
        else
        {
            // getLocation is dereferenced directly, so it must not be null; an empty string or the
            // literal text "null" counts as no location.
            if (event.getLocation().length() != 0 && !event.getLocation().equals("null"))
            {
                ListAddress la = new ListAddress();
                la.name = event.getTitle();
                la.address = event.getLocation();
                add(la);
            }
        }

        // Each presenter gets its own link row, labelled with the translated word plus a colon and
        // showing first and last name; an empty list adds nothing.
        List<ConferencePresenter> presenters = DataVault.getEventPresenters(event.getId());
        if (presenters.size() > 0)
        {
            for (ConferencePresenter p : presenters)
            {
                ListLink ll = new ListLink();
                ll.label = DataVault.translateString("Presenter") + ":";
                ll.text = p.getFirstName() + " " + p.getLastName();
                ll.linkRecord = p;
                ll.handler = this;
                add(ll);
            }
        }


        // The website and ticket rows appear only for a non-null, non-empty URL.
        if (event.getEventURL() != null && event.getEventURL().length() > 0)
        {
            ListWebsite lw = new ListWebsite();
            lw.url = event.getEventURL();
            lw.text = DataVault.translateString("Visit Website");
            add(lw);
        }

        if (event.getTicketURL() != null && event.getTicketURL().length() > 0)
        {
            ListTickets lw = new ListTickets();
            lw.url = event.getTicketURL();
            lw.text = DataVault.translateString("Buy Tickets");
            add(lw);
        }

        // A null form list skips this block, form IDs DataVault cannot resolve are skipped one by
        // one, and a form with no link text of its own gets the translated default label.
        List<Integer> l = event.getForms();
        if (l != null)
        {
            for (Integer fid : event.getForms())
            {
                Form f = DataVault.getForm(fid);
                if (f != null)
                {
                    ListLink ll = new ListLink();
                    if (f.getLinkToText() != null && f.getLinkToText().length() != 0)
                    {
                        ll.text = f.getLinkToText();
                    }
                    else
                    {
                        ll.text = DataVault.translateString("Fill Out Our Form");
                    }
                    ll.linkRecord = f;
                    ll.handler = this;
                    add(ll);
                }
            }
        }


        // A hub event links to itself; linkSelected treats an Event record as a request to list
        // the events tied to its app link.
        if (event.isHubEvent())
        {
            ListViewEventsLink ll = new ListViewEventsLink();
            ll.text = DataVault.translateString("View Events");
            ll.linkRecord = event;
            ll.handler = this;
            add(ll);
        }

        // As with the location, getDescription must be non-null, and the literal text "null"
        // counts as no description.
        if (event.getDescription().length() > 0 && !event.getDescription().equals("null"))
        {
            ListHTML lh = new ListHTML();
            lh.text = event.getDescription();
            add(lh);
        }

        notifyDataSetChanged();
    }

    /**
     * Dispatches on the record's runtime type: Form, ConferencePresenter, Event or Movie; any
     * other object is ignored. Each branch fills a Bundle, sets it on a new fragment and replaces
     * the content frame through the static main activity, adding the change to the back stack so
     * Back returns to this event.
     */
    @Override
    public void linkSelected(Object o)
    {
        if (o instanceof Form)
        {
            Form f = (Form) o;
            FormFragment fragment = new FormFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("title", f.getTitle());
            // The form ID travels as a string under menuvar1, not as an int.
            args.putString("menuvar1", "" + f.getId());
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack("menu_form").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        else if (o instanceof ConferencePresenter)
        {
            Log.e("EventAdapter", "Conference presenter selected.");
            ConferencePresenter cp = (ConferencePresenter) o;
            PresenterFragment fragment = new PresenterFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putInt("presenter_id", cp.getId());
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack("menu_pres").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        else if (o instanceof Event)
        {
            Event ev = (Event) o;
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("title", ev.getTitle());
            args.putString("type", "appevents");
            args.putInt("app_id", ev.getAppLink());
            // The same arguments go to a calendar or a list fragment, chosen by this display
            // setting with "0" passed as its default; both are pushed under the back stack name
            // events.
            if (MainActivity.TheMainActivity.shouldDisplayCalendar("events_calendar_view", "0"))
            {
                EventCalendarFragment fragment = new EventCalendarFragment();
                fragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment).addToBackStack("events").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
            else
            {
                EventListFragment fragment = new EventListFragment();
                fragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment).addToBackStack("events").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }

        }


        else if (o instanceof Movie)
        {
            Movie m = (Movie) o;
            Bundle args = new Bundle();
            args.putString("type", "movie");
            args.putInt("movie_id", m.getId());
            args.putString("title", m.getTitle());
            MovieFragment fragment = new MovieFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

    }
}
