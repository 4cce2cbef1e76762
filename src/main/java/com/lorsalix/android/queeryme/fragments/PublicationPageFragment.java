/*
 * Shows one page of a publication as a background image fitted inside its view, with tappable or
 * scrollable components drawn over it at positions given in the image's own pixels. onCreateView
 * picks the portrait or landscape page bitmap and builds a layout for each component that matches
 * the current orientation, plus any hidden popup image. It also registers a one-shot pre-draw
 * listener. onPreDraw then has the measured view size, so it computes one scale factor and
 * centring offset and applies both to the background matrix and to every component and popup.
 * Clicks on component buttons act on the component's action type: jump to a page, open a link, or
 * show a popup. setPub and setPage (or the saved state) must supply the publication and page
 * before the view is created.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Page;
import com.lorsalix.android.queeryme.data.PageComponent;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.PublicationPageComponent.ComponentType;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ZoomLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublicationPageFragment extends Fragment implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener, View.OnTouchListener {
	private final String TAG = "PublicationPageFragment";
	private ImageView mImageView;
	/**
	 * Measured size of the image view, filled in only by onPreDraw.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Pixel size of the page bitmap being shown; it stays unchanged if the current orientation has
	 * no image.
	 */
	private int bgWidth;
	private int bgHeight;
	private Publication pub;
	private int page;
	/**
	 * Components built in onCreateView, in the order the page lists them; onPreDraw repositions
	 * them and hideAllPopups walks them.
	 */
	private List<PublicationPageComponent> components;
	private FrameLayout frames;
	/**
	 * Receives taps from the zoom layout and page jumps from GoToPage buttons.
	 */
	private PublicationFragment parent;

	/**
	 * Must be called before onCreateView, which copies this reference into the zoom layout as its
	 * tap listener.
	 */
	public void setParent(PublicationFragment f) {
		parent = f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // If recreated, restore the publication and page
        // saved by onSaveInstanceState().
        if (savedInstanceState != null) {
            // Keys match those written by onSaveInstanceState; the publication is fetched again by
            // its id.
            int pubid = savedInstanceState.getInt("publication");
            pub = DataVault.getPublication(pubid);
            page = savedInstanceState.getInt("page");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_pub_page, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		
		ZoomLayout zl = (ZoomLayout) v.findViewById(R.id.zoomLayout);
		zl.tapListener = parent;
		
		Log.d(TAG, "Setting up page " + page);
		// The string os is compared exactly with each component's orientation, so components
		// authored for the other orientation are never built.
		int orientation = MainActivity.TheMainActivity.getScreenOrientation();
		String os = "Portrait";
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			os = "Landscape";
		}
		components = new ArrayList<PublicationPageComponent>();
		// If the page is not found, the view is returned with no image, no components and no
		// pre-draw listener.
		Page p = DataVault.getPublicationPage(pub.getId(), page);
		
		if (p != null) {
			if (p != null) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (p.getPortraitImage() != null) {
						// The bitmap size is kept so that onPreDraw can work out how far to scale
						// it to fit the view.
						bgWidth = p.getPortraitImage().getWidth();
						bgHeight = p.getPortraitImage().getHeight();
						mImageView.setImageBitmap(p.getPortraitImage());
					}
				}
				else {
					if (p.getLandscapeImage() != null) {
						bgWidth = p.getLandscapeImage().getWidth();
						bgHeight = p.getLandscapeImage().getHeight();
						mImageView.setImageBitmap(p.getLandscapeImage());
					}
				}
			}
	
			// Positions depend on the measured view size, which only exists just before the first
			// draw; onPreDraw removes this listener after one run.
			ViewTreeObserver vto = mImageView.getViewTreeObserver();
			vto.addOnPreDrawListener(this);
			
			frames = (FrameLayout) v.findViewById(R.id.pageHolder);
			
			if (frames != null) {
				// The returned list is assumed non-null, because isEmpty is called on it directly.
				List<PageComponent> l = DataVault.getPageComponents(p.getId());
				
				if (!l.isEmpty()) {
					Iterator<PageComponent> it = l.iterator();
					
					while (it.hasNext()) {
						PageComponent pc = it.next();
						
						if (pc.getOrientation().equals(os)) {
							Log.e(TAG, "Got a component here:" + pc.getType());
							
							// The component's rectangle is copied in unscaled image pixels;
							// onPreDraw multiplies these by the fit factor and adds the centring
							// offset.
							PublicationPageComponent ppc = new PublicationPageComponent();
							ppc.x = pc.getX();
							ppc.y = pc.getY();
							ppc.width = pc.getWidth();
							ppc.height = pc.getHeight();
							// Each component gets its own RelativeLayout, added to the page
							// holder, so components stack in list order with later ones on top.
							ppc.layout = new RelativeLayout(this.getContext());
							ppc.parent = pc;
							
							if (pc.getType().equals("ScrollView")) {
								// Add scrollview here
								ppc.type = ComponentType.SCROLL;
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pc.getWidth(), pc.getHeight());
								ScrollView sc = new ScrollView(this.getContext());
			
								// These margins use unscaled image pixels and only hold until
								// onPreDraw replaces the layout params.
								params.setMargins(pc.getX(), pc.getY(), 0, 0);
								
								sc.setLayoutParams(params);
				
								ImageView img = new ImageView(this.getContext());
								sc.addView(img);
								
								img.setImageBitmap(pc.getImage());
								// With MATRIX scaling and the default identity matrix, the content
								// image draws at its own pixel size from its top-left corner, so
								// the scroll view can scroll through it.
								img.setScaleType(ScaleType.MATRIX);
								
								// The tag lets click and touch handlers find the component from
								// the view; onPreDraw instead reaches the view through
								// getChildAt(0) on the component layout.
								sc.setTag(ppc);
															
								ppc.layout.addView(sc);
								components.add(ppc);
							}
							else if (pc.getType().equals("Hidden")) {
								Log.e(TAG, "HIDDEN:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());								
								// Hidden components are plain buttons whose background onPreDraw
								// makes transparent, leaving an invisible tap area over the page
								// art.
								ppc.type = ComponentType.HIDDEN;
								Button b = new Button(this.getContext());
								b.setVisibility(View.VISIBLE);
								b.setTag(ppc);
								ppc.layout.addView(b);
								components.add(ppc);
								b.setOnClickListener(this);
								b.setOnTouchListener(this);
								
								if (ppc.parent.getActionType().equalsIgnoreCase("popup")) {
									// A popup image view starts GONE and is added straight to the
									// page holder; a click then shows it. Without a pop image
									// there is no popup.
									ppc.popup = new RelativeLayout(this.getContext());
									ImageView iv = new ImageView(this.getContext());
									iv.setVisibility(View.GONE);
									if (pc.getPopImage() != null) {
										iv.setBackgroundColor(Color.TRANSPARENT);
										iv.setImageBitmap(pc.getPopImage());
										ppc.popup.addView(iv);
										// The popup is added to the holder before this component's
										// own layout, so it draws beneath that layout but above
										// the layouts of earlier components.
										frames.addView(ppc.popup);
									}
									else {
										// A null popup means "no popup"; both onPreDraw and
										// onClick test for it before touching the popup.
										ppc.popup = null;
									}
								}
							}
							else if (pc.getType().equals("Overlay")) {
								Log.e(TAG, "OVERLAY:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());								
								// Overlay buttons show the component image and take its pixel
								// size, so the authored width and height apply only when there is
								// no image.
								ppc.type = ComponentType.OVERLAY;
								ImageButton b = new ImageButton(this.getContext());
								b.setVisibility(View.VISIBLE);
								if (pc.getImage() != null) {
									b.setImageBitmap(pc.getImage());
									ppc.width = pc.getImage().getWidth();
									ppc.height = pc.getImage().getHeight();									
								}
								b.setTag(ppc);
								ppc.layout.addView(b);
								components.add(ppc);
								b.setOnClickListener(this);
								b.setOnTouchListener(this);
								
								
								if (ppc.parent.getActionType().equalsIgnoreCase("popup")) {
									ppc.popup = new RelativeLayout(this.getContext());
									ImageView iv = new ImageView(this.getContext());
									iv.setVisibility(View.GONE);
									if (pc.getPopImage() != null) {
										iv.setBackgroundColor(Color.TRANSPARENT);
										iv.setImageBitmap(pc.getPopImage());
										ppc.popup.addView(iv);
										frames.addView(ppc.popup);
									}
									else {
										ppc.popup = null;
									}
								}
							}					
							else if (pc.getType().equals("Webview")) {
								Log.e(TAG, "WEBVIEW:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());								
								
								// Web components only get a type here; their layout stays empty
								// and onPreDraw has no branch for them.
								ppc.type = ComponentType.WEB;
							}					
							
							// Every matching component's layout is added, including one of an
							// unrecognised type that got no child view.
							frames.addView(ppc.layout);
						}
					}
				}
			}
		}
		
		return v;
	}

	  /**
	   * Fits the page bitmap inside the measured image view while keeping its aspect ratio,
	   * centres it, and moves every component with the same transform.
	   */
	  @Override
	  public boolean onPreDraw() {
	   mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
	   
	   viewHeight = mImageView.getMeasuredHeight();
	   viewWidth = mImageView.getMeasuredWidth();
	   Log.d(TAG, "ImageView bounds are " + viewWidth + "x" + viewHeight);
	   Log.d(TAG, "Image bounds are " + bgWidth + "x" + bgHeight);
	   
	   int new_width;
	   int new_height;
	   float factor;
	   
	   // Example: a 1080x1920 view with a 1536x2048 image gives a factor of 0.703125, so the image
	   // becomes 1080x1440 and dy=(1920-1440)/2=240.
	   factor = (float) viewWidth/bgWidth;
	   new_width = (int) (bgWidth * factor);
	   new_height = (int) (bgHeight * factor);

	   // Too tall after matching widths, so the image is fitted by height instead. Example: a
	   // 1920x1080 view with a 1536x2048 image gives a factor of 1080/2048=0.52734375, a width of
	   // 810 and dx=(1920-810)/2=555.
	   if (new_height > viewHeight) {
		   factor = (float) viewHeight/bgHeight;
		   new_width = (int) (bgWidth * factor);
		   new_height = (int) (bgHeight * factor);
	   }
	   
	   int dx = 0;
	   int dy = 0;
	   
	   if (new_width < viewWidth) {
		   dx += (viewWidth-new_width)/2;
	   }
	   
	   if (new_height < viewHeight) {
		   dy += (viewHeight-new_height)/2;
	   }

	      Matrix mtrx = new Matrix();
	      mtrx.reset();
	      // Scaling about the origin and then translating maps image pixel (x,y) to (x*factor+dx,
	      // y*factor+dy), the same formula used for the components below, so they stay aligned
	      // with the art.
	      mtrx.postScale(factor, factor);
	      
	      mtrx.postTranslate(dx, dy);
		  mImageView.setImageMatrix(mtrx);
		  mImageView.invalidate();
		 
		  // Relocate components
		  // Loop thru all the components
		  Iterator<PublicationPageComponent> it = components.iterator();
		  while (it.hasNext()) {
			PublicationPageComponent ppc = it.next();
			
			// Example: with a factor of 0.703125 and dy=240, a component at (100,200) sized
			// 400x300 goes to (70,380) sized 281x210.
			int nx = (int) ((ppc.x * factor) + dx);
			int ny = (int) ((ppc.y * factor) + dy);
			int w = (int) (ppc.width * factor);
			int h = (int) (ppc.height * factor);
			
			if (ppc.type == ComponentType.SCROLL) {
				// Move the scrollview
				ScrollView sv = (ScrollView) ppc.layout.getChildAt(0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(nx, ny, 0, 0);
				sv.setLayoutParams(params);				
			}
			else if (ppc.type == ComponentType.OVERLAY) {
				// Move the button
				ImageButton b = (ImageButton) ppc.layout.getChildAt(0);
				// A cleared background, FIT_CENTER and zero padding let the bitmap fill the scaled
				// box with no button chrome around it.
				b.setBackgroundColor(Color.TRANSPARENT);
				b.setScaleType(ScaleType.FIT_CENTER);
				b.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(nx, ny, 0, 0);
				b.setLayoutParams(params);
			}
			else if (ppc.type == ComponentType.HIDDEN) {
				// Move the button
				Button b = (Button) ppc.layout.getChildAt(0);
				b.setBackgroundColor(Color.TRANSPARENT);
				b.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.setMargins(nx, ny, 0, 0);
				b.setLayoutParams(params);
			}			
			
			// Now fix the popups if there is one
			if (ppc.parent.getActionType().equalsIgnoreCase("popup") && ppc.popup != null) {
				int px = ppc.parent.getPopX();
				int py = ppc.parent.getPopY();
				
				px = (int) ((px * factor) + dx);
				py = (int) ((py * factor) + dy);
				
				int pw = (int) (ppc.parent.getPopImage().getWidth() * factor);
				int ph = (int) (ppc.parent.getPopImage().getHeight() * factor);
				
				ImageView iv = (ImageView) ppc.popup.getChildAt(0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pw, ph);
				params.setMargins(px,py,0,0);
				iv.setLayoutParams(params);
			}
		 }
		  
	   // Returning true lets this draw go ahead; because the listener was removed, the layout runs
	   // once per created view.
	   return true;
	  }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	      // pub must be set by now, since its id is read directly.
	      savedInstanceState.putInt("publication", pub.getId());
	      savedInstanceState.putInt("page", page);
	      
	      super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onStart() {		
		super.onStart();
				
		// Only logs the drawable's intrinsic size against the last measured view size; nothing is
		// changed.
		Drawable drawable = mImageView.getDrawable();
		drawable.getBounds();
		int width = viewWidth;
		int height = viewHeight;
		int bitmapWidth = drawable.getIntrinsicWidth();
		int bitmapHeight = drawable.getIntrinsicHeight();

		Log.d(TAG, "Resulting pub page bounds are " + bitmapWidth + "," + bitmapHeight);
		Log.d(TAG, "ImageView bounds are " + width + "," + height);
    }
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   // Recycles the page bitmap shown here, which came from the Page object, so nothing may draw
	   // that bitmap again afterwards.
	   BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
	   
	   if (bd != null && bd.getBitmap() != null) {
		   Bitmap bitmap = bd.getBitmap();  
		   bitmap.recycle();
	   }
   }	
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public Publication getPub() {
		return pub;
	}

	public void setPub(Publication pub) {
		this.pub = pub;
	}
	
	@Override
	public void onClick(View v) {
		Log.d(TAG, "Click");
		
		// Hidden components are Buttons and overlays are ImageButtons; both carry their component
		// as the tag.
		if (v instanceof Button || v instanceof ImageButton) {			
			// Get the component
			PublicationPageComponent ppc = null;
			if (v instanceof Button) {
				Button b = (Button) v;
				ppc = (PublicationPageComponent) b.getTag();
			}
			if (v instanceof ImageButton) {
				ImageButton b = (ImageButton) v;
				ppc = (PublicationPageComponent) b.getTag();
			}
			
			if (ppc != null) {
				// Check what button is to do...
				if (ppc.parent.getActionType().equalsIgnoreCase("GoToPage")) {
					// This is a page skip, get the page
					try {
						// The action variable holds a page number as text; a value that doesn't
						// parse, or any exception, is swallowed and no jump happens.
						int page = Integer.parseInt(ppc.parent.getActionVar());
						
						Log.d(TAG, "Go to page " + page);
						if (parent != null) {
							parent.skipToPage(page);
						}
					}
					catch (Exception e) {
					}					
				}
				else if (ppc.parent.getActionType().equalsIgnoreCase("WebLink")) {
					// Go to a url
					try {
						// For WebLink the action variable is the whole URI; failures such as no
						// app handling the intent are caught and ignored.
						Uri uriUrl = Uri.parse(ppc.parent.getActionVar());
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);	
					}
					catch (Exception e) {						
					}					
				}
				else if (ppc.parent.getActionType().equalsIgnoreCase("YouTube")) {
					// Go to a youtube video
					try {
						// For YouTube the action variable is only the video id, appended to the
						// watch URL.
						Uri uriUrl = Uri.parse("http://www.youtube.com/watch?v=" + ppc.parent.getActionVar());
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
					}
					catch (Exception e) {						
					}
				}
				else if (ppc.parent.getActionType().equalsIgnoreCase("popup") && ppc.popup != null) {
					// Popup for this only
					hideAllPopups();
					ImageView iv = (ImageView) ppc.popup.getChildAt(0);
					iv.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Hides every built popup; components without a popup are skipped.
	 */
	private void hideAllPopups() {
		Iterator<PublicationPageComponent> it = components.iterator();
		
		while (it.hasNext()) {
			PublicationPageComponent ppc = it.next();
			if (ppc.popup != null) {
				ImageView iv = (ImageView) ppc.popup.getChildAt(0);
				iv.setVisibility(View.GONE);
			}
		}		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Flip images for OVERLAY buttons with the click bitmap
		
		if (v instanceof ImageButton) {
			ImageButton b = (ImageButton) v;
			PublicationPageComponent ppc = (PublicationPageComponent) b.getTag();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Shows the tap image while the finger is down and restores the normal image on
				// release; buttons with no tap image are left alone.
				if (ppc.parent.getTapImage() != null) {
					b.setImageBitmap(ppc.parent.getTapImage());
					b.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (ppc.parent.getTapImage() != null) {
					b.setImageBitmap(ppc.parent.getImage());
					b.invalidate();
				}
				break;
			}
		}
		
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
