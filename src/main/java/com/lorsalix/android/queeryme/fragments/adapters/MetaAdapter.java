package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;

/**
 * Base for list adapters: every option is off and every hook is empty, so subclasses override only
 * what they use.
 */
public abstract class MetaAdapter extends ArrayAdapter<Object> implements PrideListAdapter {
	private final String TAG="MetaListAdapter";

	private Activity main;
	private int category=0;
	
	public MetaAdapter(Activity activity) {
		// Starts empty, with no row layout id; subclasses supply views in getView.
		super(activity, 0, new ArrayList<Object>());
		main=activity;
	}

    /**
     * Display city buttons at the top of the list screen
     * @return if there are cities to display
     */
    @Override
    public boolean showCityBar(){
    	return false;
    }
    
    /**
     * Controls visibility of a checkbox at the top of the list
     * @return false
     */
    @Override
    public boolean showOption1(){
    	return false;
    }

    /**
     * Controls visibility of a button at the top of the list
     * @return false
     */
    @Override
    public boolean showButton(String which) {
		return false;
	}
    
    @Override
    public void buttonClicked(String which) {
	}    

    /**
     * Change display of the checkbox 
     * @param checked
     */
    @Override
    public void option1Changed(boolean checked){
    	
    }

    /**
     * @return text associated with checkbox
     */
    @Override
    public String getOption1Text(){
    	return "";
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// False here because nothing loads asynchronously.
		return false;
	}
	
	@Override
	public void refreshItems(DataVault.DataSetNotifier f) {}
	
	@Override
	public void refreshComplete() {}	
	
	@Override
	public String getListTitle(){
		return "Meta";
	}
	
	/* (non-Javadoc)
	 * @see com.lorsalix.android.queeryme.fragments.adapters.PrideListAdapter#isRefreshable()
	 */
	@Override
	public boolean isRefreshable() {
		// Refreshable by default; detail adapters return false.
		return true;
	}
	
	@Override
	public boolean expandList(DataVault.DataSetNotifier fragment, int position) {
		return false;
	}	
	public boolean hasHero() {
		// OVERRIDE THIS
		return false;
	}

	public void loadHero(ImageView iv, int w, int h) {
		//nothing for basic screen
	}

	@Override
	public void onResume(DataVault.DataSetNotifier fragment) {
		// nothing
		
	}
	

}
