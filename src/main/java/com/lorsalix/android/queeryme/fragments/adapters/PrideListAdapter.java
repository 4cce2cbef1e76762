/*
 * Defines the contract between a shared list screen and the adapter behind it. It covers whether
 * to show a city bar, an option toggle and named buttons, what happens when an item is picked, how
 * items are loaded and refreshed through a DataVault.DataSetNotifier, the list title, loading more
 * items on scroll, and receiving an image the user has chosen.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.net.Uri;

import com.lorsalix.android.queeryme.data.DataVault;

public interface PrideListAdapter {	
	public void onResume(DataVault.DataSetNotifier fragment);
	
	public boolean showCityBar();
	
	public boolean showOption1();
	public String getOption1Text();
	public void option1Changed(boolean on);
	
	public boolean showButton(String name);
	public void buttonClicked(String name);
	
	public void itemSelected(int position);
	
	/**
	 * In the implementations shown, true means a refresh was started and false means data was
	 * already available.
	 */
	public boolean loadItems(DataVault.DataSetNotifier fragment);
	
	public boolean isRefreshable();
	
	public void refreshItems(DataVault.DataSetNotifier fragment);
	
	public void refreshComplete();
	
	public String getListTitle();
	
	public boolean expandList(DataVault.DataSetNotifier fragment, int scrollPosition);
	
	public void onImageChosen(Uri imageUri);

}
