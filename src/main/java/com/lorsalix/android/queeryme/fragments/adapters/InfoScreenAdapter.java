/*
 * Renders one information screen, fetched once by id in the constructor, as a single HTML row
 * followed by a link row for each form attached to the screen. refreshComplete fills a raw HTML
 * template by replacing placeholder tokens with the screen's colors, font sizes, title, body,
 * optional image address and child listing. It then adds form links that point back to this
 * adapter. Tapping a form link reaches linkSelected, which opens a FormFragment in the main
 * content frame. loadItems fetches nothing: it reports the "screen" data set as changed and
 * returns false.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListInfoScreen;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.Iterator;

public class InfoScreenAdapter extends MetaAdapter implements LinkHandler {
	private final String TAG="InfoScreenAdapter";

	private Activity main;
	private Screen screen;
	
	public InfoScreenAdapter(Activity activity, int id) {
		super(activity);
		main=activity;
		screen = DataVault.getScreen(id);
	}		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof ListElement){
			ListElement le = (ListElement) o;
			convertView = le.create(this, parent);
		}
		return convertView;
	}
	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
			fragment.dataSetChanged("screen");
		return false;
	}
	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {}
	@Override
	public boolean isRefreshable() {
		return false;
	}
	@Override
	public void refreshComplete() {
		clear();
		
		ListInfoScreen lh = new ListInfoScreen();
		// The font size preference defaults to 16 and is used in points, with the title 8 points
		// larger, so 16 gives a 16pt body and a 24pt title.
		int fontSize = PreferenceManager.getDefaultSharedPreferences(main).getInt("font_size", 16);
		String htmltemplate = "";
		// Any failure while loading or filling the template is logged with the screen id, and the
		// row keeps whatever text was built so far: the empty string or a partly filled template.
		try{
			htmltemplate = StringUtil.loadRawResourceString(main.getResources(), R.raw.viewscreentemplate);
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__BKGCOLOR__", screen.getBackgroundColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLECOLOR__", screen.getTitleColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODYCOLOR__", screen.getBodyColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDBKGCOLOR__", screen.getMenuBackgroundColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDTITLECOLOR__", screen.getMenuTitleColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDSUMMARYCOLOR__", screen.getMenuSummaryColor());
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__BASEFONT__", fontSize+"pt");
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLEFONT__", (fontSize+8)+"pt");
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLE__", Utils.prepWebViewHTML(screen.getTitle()));
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY__", Utils.prepWebViewHTML(screen.getBody()));
			// Without an image the __IMAGE__ token is not replaced and stays in the HTML.
			if(screen.hasImage()){
				htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", "http://www.studio.example/apps/"+Common.XML_VERSION+"/images_screenphoto.php?id="+screen.getId());
			}
			// The child listing comes from the local Database, keyed by the screen id as a string.
			htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDREN__", Database.loadScreenChildren(main, Integer.toString(screen.getId())));
			htmltemplate = Utils.prepEdgeHTML(htmltemplate);
		}
		catch(Exception e){
			Log.e(TAG, "Exception filling in HTML for info screen: "+screen.getId());
		}
		lh.text = htmltemplate;
		add(lh);
		
		//find any forms associated with this screen
		Iterator<Integer> fit = screen.getForms().iterator();
		// Form ids with no matching Form in DataVault are skipped; each form found becomes a link
		// row whose record is the Form and whose handler is this adapter.
		while(fit.hasNext()){
			int fid = fit.next();
			Form f = DataVault.getForm(fid);
			if(f != null){
				ListLink ll = new ListLink();
				ll.text = f.getLinkToText();
				ll.linkRecord = f;
				ll.handler=this;
				add(ll);
		
			}
		}
		
		//notify of changes
		notifyDataSetChanged();
		
	}
	@Override
	public void itemSelected(int position) {
		//nothing
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	public void onImageChosen(Uri uri) {}
		
	@Override
	public void linkSelected(Object o) {
		// Only Form records open anything; other link objects are ignored.
		if(o instanceof Form){
			Form f = (Form) o;
			FormFragment fragment = new FormFragment();
	        FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
	        Bundle args = new Bundle();
	        args.putString("title", f.getTitle());
			args.putInt("screen_id",screen.getId());
			//the form id is passed as menuvar1
			args.putString("menuvar1",""+f.getId());
	        fragment.setArguments(args);
	        // The back stack entry is named "menu_form", so it can be popped by that name.
	        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_form").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
		
	}


}
