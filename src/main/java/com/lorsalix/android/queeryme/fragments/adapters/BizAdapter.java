/*
 * Shows one business as a detail list built from ListElement rows. The constructor fetches the
 * business from DataVault. refreshComplete clears the list and adds a title row, then a row for
 * each of phone, address, website, email and description whose value passes Utils.isValidString.
 * It then adds a labelled row for each custom field that DataVault can define. getView lets each
 * element build its own view.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.BusinessCustomField;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAddress;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListEmail;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListPhone;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;

import java.util.Map;

public class BizAdapter extends MetaAdapter implements LinkHandler {

	private final String TAG = "BizAdapter";
	private Business biz;
	private Activity main;

	public BizAdapter(Activity context, int bid) {
		super(context);
		main = context;
		// Kept for refreshComplete; if this is null, every refresh leaves the list empty.
		biz = DataVault.getBusiness(bid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// No view recycling: element rows always get a new view, and other items return
		// convertView as passed.
		if (item instanceof ListElement) {
			ListElement element = (ListElement) item;
			convertView = element.create(this, parent);
		}
		return convertView;
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// The business was already loaded in the constructor, so the notifier fires at once and
		// false is returned.
		fragment.dataSetChanged("event");
		return false;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {

	}

	@Override
	public boolean isRefreshable() {
		return false;
	}

	@Override
	public void refreshComplete() {
		clear();
		// For a null business the list is cleared but notifyDataSetChanged is not called.
		if (biz != null) {

			ListTitle tb = new ListTitle();
			tb.title = biz.getName();
			tb.desc = biz.getSummary();
			// The photo URL carries the business id, a 200 width cap and the application id; a
			// null imageURL gives a title row without an image.
			if (biz.hasPhoto()) {
				tb.imageURL = "http://images.example/display/viewimage_business.php?businessID=" + biz.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
			} else {
				tb.imageURL = null;
			}
			add(tb);


			// Each optional row is added only when its string passes Utils.isValidString, so a
			// business with just a phone shows the title and phone rows only.
			if (Utils.isValidString(biz.getPhone())) {
				ListPhone lp = new ListPhone();
				lp.phone = biz.getPhone();
				add(lp);
			}

			if (Utils.isValidString(biz.getFullAddress())) {
				ListAddress ld = new ListAddress();
				ld.address = biz.getFullAddress();
				add(ld);
			}

			if (Utils.isValidString(biz.getWebsite())) {
				ListWebsite wl = new ListWebsite();
				wl.url = biz.getWebsite();
				// The link text passes through DataVault's translation rather than showing the raw
				// URL.
				wl.text = DataVault.translateString("Visit Website");
				add(wl);
			}

			if (Utils.isValidString(biz.getEmail())) {
				ListEmail lw = new ListEmail();
				lw.email = biz.getEmail();
				add(lw);
			}

			if (Utils.isValidString(biz.getDescription())) {
				ListHTML lh = new ListHTML();
				lh.text = biz.getDescription();
				add(lh);
			}

			// add a link for each custom field that has a known definition
			Map<Integer, String> cf = biz.getCustomFields();
			// A null or empty map adds no rows.
			if (cf != null && !cf.isEmpty()) {
				for (Map.Entry<Integer, String> entry : cf.entrySet()) {
					// Keys without a definition in DataVault are skipped. Labels come from the
					// definition and text from the field value, in the map's iteration order.
					BusinessCustomField bcf = DataVault.getBusinessCustomField(entry.getKey());
					if (bcf != null) {
						ListLink ll = new ListLink();
						ll.label = bcf.getName();
						ll.text = entry.getValue();
						add(ll);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void itemSelected(int position) {
	}

	@Override
	public void linkSelected(Object o) {
	}

	@Override
	public void onImageChosen(Uri imageUri) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


}
