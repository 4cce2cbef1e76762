/*
 * Lists the businesses of one category in DataVault's order, with a ListHeader inserted whenever
 * the first character changes. Each business row shows its name, a details line and an optional
 * photo. loadItems fetches businesses only when DataVault has none; otherwise it notifies right
 * away, and refreshComplete then builds the rows. Tapping a business, or a link that carries one,
 * opens a BizFragment with the ids of all listed businesses. The "map" button opens a
 * BizMapFragment with the same category and details settings.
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

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.DataVault.DataSetNotifier;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.fragments.BizMapFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BizListAdapter extends MetaAdapter implements PrideListAdapter, LinkHandler {

	private final String TAG = "BizListAdapter";
	private Activity main;
	private boolean showPastEvents = false;

	// business category shown in this list
	private int category = 0;
	// The details line of each business shows its synopsis or location, as chosen by synopsisDisplay.
	// If synopsisDisplay is empty, synopsisCustomField is the index of the custom field shown instead (-1 for none).
	private String synopsisDisplay;
	private int synopsisCustomField = -1;

	public BizListAdapter(Activity activity, int category, String synopsis, int synCustomField) {
		super(activity);
		this.category = category;
		synopsisDisplay = synopsis;
		synopsisCustomField = synCustomField;
		main = activity;
	}

	@Override
	public boolean showCityBar() {
		return true;
	}

	@Override
	public boolean showOption1() {
		return false;
	}

	/**
	 * Only the "map" tag gets a button.
	 */
	@Override
	public boolean showButton(String tag) {
		boolean show = false;
		if (tag.equals("map")) {
			show = true;
		}
		return show;
	}

	@Override
	public void buttonClicked(String tag) {
		// Records the map preference on the main activity before opening the map, and passes on
		// this list's category and details settings so the map shows the same businesses.
		if (tag.equals("map")) {
			MainActivity.TheMainActivity.setPreferMap(true);

			BizMapFragment fragment = new BizMapFragment();
			Bundle args = new Bundle();
			args.putInt("category", category);
			args.putString("title", getListTitle());
			args.putString("synopsis_display", getSynopsisDisplay());
			args.putInt("synopsis_custom_field", getSynopsisCustomField());
			fragment.setArguments(args);
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("bizmap").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public String getOption1Text() {
		// Built from translated text, though showOption1 keeps the option hidden.
		return DataVault.translateString("Show past events") + ":";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof Business) {
			Business b = (Business) item;
			// A new row is inflated on every call, so the visibility changes below never leak
			// between rows.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(b.getName());

			// Display either the synopsis, the location, or a custom field
			tv = (TextView) convertView.findViewById(R.id.details);
			// A non-empty synopsisDisplay chooses the text: "synopsis" in any case shows the
			// summary, and any other value shows the full location. Either way the line is hidden
			// when that text is not a valid string.
			if (Utils.isValidString(synopsisDisplay)) {
				if (synopsisDisplay.equalsIgnoreCase("synopsis")) {
					if (Utils.isValidString(b.getSummary())) {
						tv.setText(b.getSummary());
					} else {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (Utils.isValidString(b.getFullLocation())) {
						tv.setText(b.getFullLocation());
					} else {
						tv.setVisibility(View.GONE);
					}
				}
			} else {
				// When a custom field is named, the line shows that field's value, hidden when
				// invalid. If the business lacks that key, the line keeps its layout defaults.
				if (synopsisCustomField != -1) {
					Integer check = new Integer(synopsisCustomField);
					Map<Integer, String> m = b.getCustomFields();
					if (m.containsKey(check)) {
						String s = m.get(check);
						if (Utils.isValidString(s)) {
							tv.setText(s);
						} else {
							tv.setVisibility(View.GONE);
						}
					}
				} else {
					tv.setVisibility(View.GONE);
				}
			}

			ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
			if (b.hasPhoto()) {
				// Same image URL form as the business detail title row: business id, width cap 200
				// and application id.
				String URL = "http://images.example/display/viewimage_business.php?businessID=" + b.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
				imageField.setVisibility(View.VISIBLE);
				Glide
						.with(MainActivity.TheMainActivity)
						.load(URL)
						.into(imageField);
			} else {
				imageField.setVisibility(View.GONE);
			}
		} else if (item instanceof ListElement) {
			ListElement element = (ListElement) item;
			return element.create(this, parent);
		}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		// Header rows are not Businesses, so a tap on one does nothing.
		Object item = getItem(position);
		if (item instanceof Business) {
			Business b = (Business) item;
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
			BizFragment fragment = new BizFragment();
			Bundle args = new Bundle();
			args.putString("type", "biz");
			args.putInt("biz_id", b.getId());
			args.putString("title", b.getName());
			// Next, build a list of all the businesses in this list
			List<Integer> ia = new ArrayList<Integer>();
			for (int i = 0; i < getCount(); i++) {
				Object ob = getItem(i);
				if (ob instanceof Business) {
					ia.add(((Business) ob).getId());
				}
			}
			// Load the integer values into an integer array
			int[] iarr = new int[ia.size()];
			for (int i = 0; i < iarr.length; i++) {
				iarr[i] = ia.get(i);
			}
			args.putIntArray("biz_list", iarr);
			// The back stack entry is named after the chosen business id.
			args.putString("hint", "swipe left and right to view more businesses");
			fragment.setArguments(args);
			// Finally, display the Biz Fragment, defaulting to the biz selected by the user
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz_" + b.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public void linkSelected(Object o) {
		// Same navigation as itemSelected, reached from a link element that carries a Business,
		// but without the "type" and "hint" arguments.
		if (o instanceof Business) {
			Business b = (Business) o;
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
			BizFragment fragment = new BizFragment();
			Bundle args = new Bundle();
			args.putInt("biz_id", b.getId());
			args.putString("title", b.getName());
			// Next, build a list of all the businesses in this list
			List<Integer> ia = new ArrayList<Integer>();
			for (int i = 0; i < getCount(); i++) {
				Object ob = getItem(i);
				if (ob instanceof Business) {
					ia.add(((Business) ob).getId());
				}
			}
			// Load the integer values into an integer array
			int[] iarr = new int[ia.size()];
			for (int i = 0; i < iarr.length; i++) {
				iarr[i] = ia.get(i);
			}
			args.putIntArray("biz_list", iarr);
			fragment.setArguments(args);
			// Finally, display the Biz Fragment, defaulting to the biz selected by the user
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz_" + b.getId()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public boolean loadItems(DataSetNotifier fragment) {
		boolean willNotify = true;
		// Fetches only when DataVault holds no businesses, and then returns true so the caller
		// waits for the notifier. Otherwise it notifies at once and returns false.
		if (!DataVault.hasBusinesses()) {
			DataVault.refreshBusinesses(main, MainActivity.getCityCode(), fragment, false, true);
		} else {
			fragment.dataSetChanged("businesses");
			willNotify = false;
		}
		return willNotify;
	}


	/**
	 * Reloads the businesses for the current city.
	 *
	 * @param fragment - the fragment that contains this adapter
	 */
	@Override
	public void refreshItems(DataSetNotifier fragment) {
		// Same DataVault call as in loadItems, except that the fourth argument is true here.
		DataVault.refreshBusinesses(main, MainActivity.getCityCode(), fragment, true, true);
	}

	@Override
	public boolean hasHero() {
		return false;
	}

	@Override
	public void loadHero(ImageView hero, int width, int height) {
	}

	@Override
	public void refreshComplete() {
		clear();
		// "+" starts the run so that the first business gets a header unless its name also begins
		// with "+".
		String lastAlpha = "+";
		List<Business> bizList = DataVault.getBusinessList(category);
		for (Business b : bizList) {
			// Uses the upper-cased first character; a digit parses to 0 to 9 and is grouped as
			// "0-9", while any other character fails the parse, leaving tmp at -1.
			String thisAlpha = b.getName().substring(0, 1).toUpperCase();
			int tmp = -1;
			try {
				tmp = Integer.parseInt(thisAlpha);
			} catch (Exception ex) {
			}
			if (tmp >= 0) thisAlpha = "0-9";
			// A header is added only on a change from the previous business, so a letter gets a
			// single header only when all its businesses are adjacent in DataVault's list. For
			// "Apex", "7up", "9x" the headers are A and 0-9.
			if (!thisAlpha.equals(lastAlpha)) {
				ListHeader lh = new ListHeader();
				lh.headerTitle = thisAlpha;
				add(lh);
				lastAlpha = thisAlpha;
			}
			add(b);
		}
		notifyDataSetChanged();
	}

	@Override
	public String getListTitle() {
		return "Businesses";
	}

	@Override
	public boolean expandList(DataSetNotifier fragment, int start) {
		// This list has no paging: all businesses come from one load.
		return false;
	}

	/**
	 * Read by buttonClicked to pass the details setting on to the map fragment.
	 */
	public String getSynopsisDisplay() {
		return synopsisDisplay;
	}

	/**
	 * Takes effect for rows drawn after the change.
	 */
	public void setSynopsisDisplay(String synopsisDisplay) {
		this.synopsisDisplay = synopsisDisplay;
	}

	public int getSynopsisCustomField() {
		return synopsisCustomField;
	}

	/**
	 * Like setSynopsisDisplay, this applies to rows drawn later and only while synopsisDisplay is
	 * not a valid string.
	 */
	public void setSynopsisCustomField(int synopsisCustomField) {
		this.synopsisCustomField = synopsisCustomField;
	}

	@Override
	public void onImageChosen(Uri imageUri) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
