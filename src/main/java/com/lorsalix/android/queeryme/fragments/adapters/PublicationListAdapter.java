/*
 * Shows digital publications as a RecyclerView of cards. Each card carries the title, page count
 * and size, a cover image sized to the screen, and a progress bar for the publication DataVault
 * has loaded. Tapping a card opens the loaded publication once all its pages are in, offers to
 * stop a load that is still running, or starts loading a different publication. The list is set
 * through setPublicationList, or through refreshComplete after refreshItems asks DataVault to
 * refresh the publications for the stored titleID. It must be set before RecyclerView calls
 * getItemCount or onBindViewHolder.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

public class PublicationListAdapter extends RecyclerView.Adapter<PublicationListAdapter.PublicationViewHolder> {
	private static final String TAG = "PublicationListAdapter";
	protected Activity main;
	private List<Publication> pubList;
	private int titleID;
	 
    public PublicationListAdapter(Activity a, int titleID){
        main = a;
        this.titleID = titleID;
    }
    
    public void setPublicationList(List<Publication> l){
    	pubList = l;
    }
    
    /**
     * A linear scan that returns the first matching index, or -1 when no publication has that ID.
     */
    public int getPublicationPosition(int id){
    	int i = 0;
    	for (Publication p : pubList){
    		if (p.getId() == id) return i;
    		++i;
    	}
    	return -1;
    }
 
    @Override
    public int getItemCount() {
        return pubList.size();
    }
 
    /**
     * Each card holder acts as its own click listener and as the listener for the stop-loading
     * dialog, so the dialog result applies to this card.
     */
    public static class PublicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Utils.OKCancelDialogListener {
    	private static final String TAG = "PublicationViewHolder";
        CardView cv;
        LinearLayout card;
        TextView pubTitle;
        ImageView pubImage;
        TextView pubDetails;
        ProgressBar progressBar;
        /**
         * Set on every bind. Clicks do nothing until a publication has been bound.
         */
        Publication publication;
        
        PublicationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cv = (CardView)itemView.findViewById(R.id.cv);
            card = (LinearLayout)itemView.findViewById(R.id.pubCard);
            pubTitle = (TextView)itemView.findViewById(R.id.pub_title);
            pubImage = (ImageView)itemView.findViewById(R.id.pub_image);
            pubDetails = (TextView)itemView.findViewById(R.id.pub_details);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            // Hidden until onBindViewHolder decides whether this card's publication is loading.
            progressBar.setVisibility(View.GONE);
        }
        
        @Override
        public void onClick(View v) {
            if (publication != null){
            	// The loaded publication opens when its stored page count has reached the
            	// publication's total; otherwise the user is asked whether to stop loading it. Any
            	// other publication starts a new load.
            	if (DataVault.getLoadedPublicationID() == publication.getId()){
            		if (DataVault.getNumberOfPages(publication.getId()) >= publication.getPages()){
            			MainActivity.TheMainActivity.launchPublication(publication);
            		} else {
            			Utils.showOKCancelDialog(MainActivity.TheMainActivity, DataVault.translateString("Loading publication..."), publication.getTitle() + ":" + DataVault.translateString("This publication is still loading. Do you wish to stop the loading process?"), this);
            		}
            	} else {
            		MainActivity.TheMainActivity.launchLoadPublication(publication);
            	}
            }
        }

		@Override
		public void okPressed() {
			// Stopping the load service, clearing the stored pages and hiding this card's bar
			// leaves no publication partly loaded.
			MainActivity.TheMainActivity.stopPublicationLoadService();
			DataVault.clearPages();
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void cancelPressed() {}
    }
  
    @Override
    public PublicationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pub_list, viewGroup, false);
        PublicationViewHolder pvh = new PublicationViewHolder(v);
        return pvh;
    }
    
    @Override
    public void onBindViewHolder(PublicationViewHolder pubViewHolder, int position) {
    	Publication p = pubList.get(position);
    	pubViewHolder.publication = p;
    	pubViewHolder.pubTitle.setText(p.getTitle());
    	// Converts bytes to megabytes at 1048576 bytes each.
    	int mb = 1048576;
    	float fs = p.getFilesize() / mb;
    	String details = p.getPages() + " pages, " + fs + " MB";
        pubViewHolder.pubDetails.setText(details);
        // The logo is shown as a placeholder until Glide delivers the cover image.
        pubViewHolder.pubImage.setImageBitmap(BitmapFactory.decodeResource(main.getResources(), R.drawable.logo));
        
        //figure out screen dimensions return px values instead of dp
        Display display = main.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports pixels, not dp.
        display.getSize(size);
        
        // The card width is the screen width minus 70 px; a 1080x1920 portrait screen gives 1010.
        int width = size.x - 70;
        int height = size.y - 100;
        
        boolean landscape = false;
        if (main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	landscape = true;
        	// In landscape the width comes from size.y instead, so a 1920x1080 screen also gives
        	// 1010.
        	width = size.y - 70;
        	height = size.x;
        }        

    	//change the width of the card
        ViewGroup.LayoutParams params = pubViewHolder.cv.getLayoutParams();
        params.width = width;
        pubViewHolder.cv.setLayoutParams(params);
        
        // The same width caps the cover image, and landscape swaps in the landscape cover URL.
        String url = "http://www.gallery-host.example/display/viewimage_digitalPublicationIssuePortrait.php?id=" + p.getId()+ "&maxwidth=" + width;
        if (landscape)
        	url = "http://www.gallery-host.example/display/viewimage_digitalPublicationIssueLandscape.php?id=" + p.getId()+ "&maxwidth=" + width;
        
        Log.e(TAG, "Loading digital publication image at: " + url);
		Glide.with(MainActivity.TheMainActivity).load(url).into(pubViewHolder.pubImage);
        
        // Only the publication DataVault reports as loaded gets the loaded background and a
        // progress reading.
        if (DataVault.getLoadedPublicationID() == p.getId()){
        	pubViewHolder.card.setBackgroundResource(R.drawable.magazine_loaded);
        	// The float division keeps fractions; for example, 30 of 120 pages gives 0.25, which
        	// shows as 25 percent.
        	float pct = (float)DataVault.getNumberOfPages(p.getId()) / (float)p.getPages();
        	if (pct >= 1.0f){
        		pubViewHolder.progressBar.setVisibility(View.GONE);
        	} else {
        		pubViewHolder.progressBar.setProgress(((int)(pct * 100)));
        		pubViewHolder.progressBar.setVisibility(View.VISIBLE);
        	}
        }
        else {
        	// Resetting the background and the bar matters because a recycled holder may still
        	// carry the loaded look from another publication.
        	pubViewHolder.card.setBackgroundResource(R.drawable.magazine);
        	pubViewHolder.progressBar.setVisibility(View.GONE);
        }
    }
    

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    /**
     * DataVault reports back to the given notifier, and refreshComplete then picks up the new
     * list.
     */
    public void refreshItems(final DataVault.DataSetNotifier fragment){
    	DataVault.refreshPublications(fragment, titleID);
	}
    
    public void refreshComplete(){
    	// Swaps in DataVault's current list and redraws every card.
    	pubList = DataVault.getPublicationList();
		this.notifyDataSetChanged();	
	}
}
