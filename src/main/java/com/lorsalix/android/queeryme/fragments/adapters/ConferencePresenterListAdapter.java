/*
 * Backs an alphabetical list of conference presenters, with a letter header before each new
 * last-name initial. refreshComplete rebuilds the rows from DataVault's presenter list. getView
 * inflates either a person row or a header row, depending on the item's type. itemSelected opens a
 * presenter page that can page through every presenter in the current list order. Loading goes
 * through DataVault.refreshConferences, whose boolean result decides whether the change is
 * reported at once.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.PresenterFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ConferencePresenterListAdapter extends MetaAdapter implements PrideListAdapter {
    private final String TAG = "PresenterListAdapter";
    private Activity main;

    @Override public boolean showCityBar() { return false; }

    public ConferencePresenterListAdapter(Activity act) {
        super(act);
        main = act;
    }

    @Override public boolean showOption1() { return false; }
    @Override public void option1Changed(boolean stat) {}
    @Override public boolean hasHero() { return false; }
    @Override public void loadHero(ImageView v, int maxWidth, int maxHeight) {}
    @Override public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {}
    @Override public void onImageChosen(Uri url) {}

    /**
     * Every call inflates a new view and ignores convertView, since a recycled view could come
     * from either of the two layouts used below.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Object rawItem = getItem(position);
        if (rawItem instanceof ConferencePresenter) {
            ConferencePresenter presenter = (ConferencePresenter) rawItem;

            // Inflate a new view from the layout resource.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_person, parent, false);

            TextView line1 = (TextView) convertView.findViewById(R.id.name);
            line1.setText(presenter.getName());

            TextView line2 = (TextView) convertView.findViewById(R.id.details);
            line2.setText(presenter.getSummary());

            ImageView itemImage = (ImageView) convertView.findViewById(R.id.icon);
            // With an image, the icon is shown and Glide loads the photo by presenter id at a max
            // width of 200; without one the icon is hidden with GONE.
            if (presenter.hasImage()) {
                itemImage.setVisibility(View.VISIBLE);
                String url = "http://media.example/display/viewimage_identity.php?id="+presenter.getId()+"&maxwidth=200&appID="+Common.APPLICATION_ID;
                Glide.with(main)
                    .load(url)
                    .into(itemImage);
            }
            else {
                itemImage.setVisibility(View.GONE);
            }
        }
        else if (rawItem instanceof ListHeader) {
            ListHeader header = (ListHeader) rawItem;
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);

            TextView cat = (TextView) convertView.findViewById(R.id.category);
            // The null check leaves the header blank if the inflated layout has no category field.
            if (cat != null) {
                cat.setText(header.headerTitle);
            }
        }

        // Items of any other type return convertView unchanged.
        return convertView;
    }

    @Override
    public void itemSelected(int pos) {
        Object rawItem = getItem(pos);
        // Taps on header rows do nothing; only presenter rows open a page.
        if (rawItem instanceof ConferencePresenter) {
            ConferencePresenter presenter = (ConferencePresenter) rawItem;

            Bundle args = new Bundle();
            args.putString("type", "presenter");

            args.putInt("presenter_id", presenter.getId());
            args.putString("title", presenter.getName() );

            // The pager list holds presenter ids in adapter order with headers skipped, so rows
            // [A, Adams 3, Allen 7, B, Baker 2] give [3, 7, 2]; the ArrayList is then copied into
            // an int array for putIntArray.
            List<Integer> tmp = new ArrayList<>();
            for (int lp=0;lp<getCount();lp++) {
                Object item = getItem(lp);
                if (item instanceof ConferencePresenter)
                    tmp.add(((ConferencePresenter) item).getId() );
            }

            int[] lst = new int[tmp.size()];
            for (int lp=0; lp<lst.length; lp++)
                lst[lp] = tmp.get(lp);
            args.putIntArray("presenter_list", lst);

            args.putString("hint", "swipe left and right to view more presenters");

            PresenterFragment f = new PresenterFragment();
            f.setArguments(args);
            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.content_frame, f)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        // The third argument is false here and true in refreshItems; a true result is passed back
        // to the caller, while false reports the change at once under "presenters" and returns
        // false.
        boolean doLoad = DataVault.refreshConferences(getContext(), fragment, false, true);
        if (!doLoad) {
            fragment.dataSetChanged("presenters");
            return false;
        }
        return true;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshConferences(getContext(), fragment, true, true);
    }

    @Override
    public void refreshComplete() {
        // Clearing first keeps repeated refreshes from duplicating rows or headers.
        clear();

        // The empty start value makes sure the first presenter with a last name gets a header.
        String lastLetter = "";
        List<ConferencePresenter> items = DataVault.getConferencePresenterList();
        for (ConferencePresenter item : items) {
            // Headers only group correctly if the list arrives sorted by last name. For example,
            // last names Adams, Allen and Baker give headers A and B; empty last names sort
            // first and get no header.
            String k = item.getLastName().length() > 0 ? item.getLastName().substring(0, 1).toUpperCase() : "";
            Log.e(TAG, "ALPHA:" + k);
            // A header is added whenever the initial differs from the previous presenter's, so an
            // unsorted order such as Adams, Baker, Allen gives headers A, B and then A again.
            if (!k.equals(lastLetter)) {
                ListHeader header = new ListHeader();
                header.headerTitle = k;
                add(header);
                lastLetter = k;
            }
            add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Conference Presenters";
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier fragment, int position) {
        return false;
    }
}
