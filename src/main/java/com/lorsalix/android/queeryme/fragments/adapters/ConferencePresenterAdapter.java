/*
 * Shows one conference presenter as ListElement rows: a title block with name, title, affiliation
 * and optional photo, one row for each event they present at, and an HTML bio when there is one.
 * The presenter is looked up once in the constructor, and refreshComplete rebuilds all rows from
 * it. getView lets each element build its own view. Tapping an event row calls back into
 * linkSelected, which opens that event's page.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListConferenceEvent;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ConferencePresenterAdapter extends MetaAdapter implements LinkHandler {
    private final String TAG = "ConferencePresenterAdapter";
    private Activity main;
    private ConferencePresenter presenter;

    public ConferencePresenterAdapter(Activity act, int id) {
        super(act);
        main = act;
        // The presenter is fetched once here, and every row built in refreshComplete reads from
        // this record.
        presenter = DataVault.getConferencePresenter(id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object rawItem = getItem(position);

        if (rawItem instanceof ListElement) {
            ListElement el = (ListElement) rawItem;
            // Each element builds a fresh view from itself; convertView is passed over, so nothing
            // is recycled between rows.
            return el.create(this, parent);
        }
        return convertView;
    }

    @Override
    public boolean isRefreshable() {
        // Refreshing is off and refreshItems does nothing, since the rows depend only on the
        // presenter loaded in the constructor.
        return false;
    }

    @Override
    public void itemSelected(int pos) {
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {}
    @Override public void onImageChosen(Uri url) {}

    @Override
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        // No fetch is needed, so the fragment is told at once that data changed, and false says no
        // load was started.
        fragment.dataSetChanged("movie");
        return false;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier fragment) {
    }

    @Override
    public void refreshComplete() {
        clear();

        ListTitle title = new ListTitle();
        title.title = presenter.getName();
        title.subtitle = presenter.getTitle();
        title.desc = presenter.getAffiliation();
        // Without an image the title gets a null URL.
        if (presenter.hasImage())
            title.imageURL = "http://media.example/display/viewimage_identity.php?id="+presenter.getId()+"&maxwidth=200&appID="+Common.APPLICATION_ID;
        else
            title.imageURL = null;
        add(title);

        List<Event> events = DataVault.getConferenceEventList(presenter);
        for (Event ev : events) {
            ListConferenceEvent lev = new ListConferenceEvent();
            // The label text goes through DataVault's translation before the colon is added.
            lev.label = DataVault.translateString("Presenting at") + ":";
            lev.line1 = ev.getTitle();
            // The pattern prints the start time as hour, minutes and AM/PM marker, then the full
            // month name, day and four-digit year.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a " + " MMMM d, yyyy");
            lev.line2 = fmt.print(ev.getStartDate());
            // Storing the event and this adapter as handler lets a tap on the row reach
            // linkSelected with the event as the link.
            lev.linkRecord = ev;
            lev.handler = this;
            add(lev);
        }

        // The bio section is left out when the bio is empty or is the literal text "null", so no
        // heading appears over an empty body.
        if ( (presenter.getBio().length() > 0) && !presenter.getBio().equals("null")) {
            ListHTML dsc = new ListHTML();
            // The HTML block opens with the presenter's name as an h2 heading, followed by the bio
            // markup as stored.
            dsc.text = "<h2>" + presenter.getName() + "</h2>";
            dsc.text += presenter.getBio();
            add(dsc);
        }

        notifyDataSetChanged();
    }

    @Override
    public void linkSelected(Object link) {
        // Only Event links are handled, and any other object is ignored; the event page replaces
        // the content frame and goes on the back stack.
        if (link instanceof Event) {
            Event event = (Event) link;

            Bundle args = new Bundle();
            args.putString("type", "event");

            args.putInt("event_id", event.getId());
            args.putString("title", event.getTitle());

            EventFragment f = new EventFragment();
            f.setArguments(args);
            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }
}
