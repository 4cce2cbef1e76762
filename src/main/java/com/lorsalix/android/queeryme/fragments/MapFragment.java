/*
 * Downloads a map's image with Glide and lays a clickable pin icon and a hidden info popup over it
 * for each pin of that map. onCreateView builds the pins hidden, adding every pin layout to the
 * FrameLayout before any popup. When the bitmap arrives, imageDownloadDone records its natural
 * size, shows the pins and registers a one-shot pre-draw listener. onPreDraw then fits the image
 * into the measured view with a matrix and places every pin and popup with the same scale and
 * offsets. Tapping a pin shows only its popup, and a single tap on the zoom layout hides them all.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Map;
import com.lorsalix.android.queeryme.data.MapPin;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.TapListener;
import com.lorsalix.android.queeryme.ui.ZoomLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapFragment extends MetaFragment implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener, TapListener, RequestListener<String, GlideDrawable> {

    /**
     * The map picked by the "map" argument; its id drives both the image request and the pin
     * query.
     */
    private Map          map;
    private FrameLayout frames;

    /**
     * One entry per MapPin, in the order DataVault returns them; onPreDraw, onClick and
     * hideAllPins all read it.
     */
    private List<MapPinElement> pins;

    /**
     * Measured size of the image view, set in onPreDraw and used to fit the image and to choose
     * popup sides; 0 until then.
     */
    private int         viewWidth;
    private int         viewHeight;

    /**
     * Natural size of the downloaded map image, the base for the fit factor in onPreDraw.
     */
    private int         bgWidth;
    private int         bgHeight;

    private final String TAG       = "MapFragment";

    private Bitmap    mapBitmap    = null;
    private ImageView mapImageView;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * setTitle runs after super.onCreate, so the map's title replaces any "title" argument
     * MetaFragment stored, and MetaFragment.onResume shows it again.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        int mapid = b.getInt("map");
        map = DataVault.getMap(mapid);
        super.setTitle(map.getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        mapImageView = (ImageView) v.findViewById(R.id.image);

        ZoomLayout zl = (ZoomLayout) v.findViewById(R.id.zoomLayout);
        zl.tapListener = this;

        String imageURL = "http://images.example/display/viewimage_map.php?id=" + map.getId() + "&maxwidth=100000";
        // The bitmap target passes the result to imageDownloadDone, which sizes the image and
        // schedules pin placement.
        Glide.with(MainActivity.TheMainActivity).load(imageURL).asBitmap().into(new BitmapImageViewTarget(mapImageView) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                imageDownloadDone(bitmap);
            }
        });

        frames = (FrameLayout) v.findViewById(R.id.mapHolder);

        Log.d(TAG, "Setting up map " + map.getId());

        pins = new ArrayList<MapPinElement>();
        List<MapPin> l = DataVault.getMapPinList(map.getId());
        Iterator<MapPin> it = l.iterator();
        while (it.hasNext()) {
            MapPin pin = it.next();
            MapPinElement mp = new MapPinElement();

            Log.e(TAG, "PIN:" + pin.getX() + "," + pin.getY());
            ImageButton button = new ImageButton(getContext());

            String pincolor = pin.getColor().toLowerCase();

            // Pin art is chosen by colour, so "Red" gives "pin_22_red_info"; the colour must name
            // an existing drawable because the decoded bitmap's size is read below.
            String file = "pin_22_" + pincolor + "_info";
            int resID = MainActivity.TheMainActivity.getResources().getIdentifier(file, "drawable", MainActivity.TheMainActivity.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.TheMainActivity.getResources(), resID);

            button.setImageBitmap(bitmap);
            button.setBackgroundColor(Color.TRANSPARENT);

            // The unscaled icon size is kept so onPreDraw can scale it with the map and put the
            // icon's bottom centre on the pin point.
            mp.width = bitmap.getWidth();
            mp.height = bitmap.getHeight();
            mp.x = pin.getX();
            mp.y = pin.getY();

            mp.layout = new RelativeLayout(getContext());
            mp.layout.setVisibility(View.GONE); // Initially off screen
            mp.parent = pin;
            // The tag lets onClick get back to this element from the tapped button.
            button.setTag(mp);
            mp.layout.addView(button);
            pins.add(mp);
            button.setOnClickListener(this);

            frames.addView(mp.layout);

            mp.popup = new RelativeLayout(getContext());
            mp.popup.setVisibility(View.GONE);
            // Inflating into mp.popup returns the popup itself, so the lookups below search the
            // inflated window, whose root becomes child 0 that onPreDraw treats as a LinearLayout.
            View pv = inflater.inflate(R.layout.map_pin_window, mp.popup);
            if (pv != null) {
                TextView title = (TextView) pv.findViewById(R.id.title);
                TextView text = (TextView) pv.findViewById(R.id.text);

                title.setText(pin.getTitle());
                text.setText(pin.getText());
            }
        }

        // Popups are added only after all pins, so as later FrameLayout children they draw above
        // every pin icon.
        Iterator<MapPinElement> pinIt = pins.iterator();
        while (pinIt.hasNext()) {
            MapPinElement mp = pinIt.next();

            frames.addView(mp.popup);
        }

        return v;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Returning true marks the failure as handled, so Glide does not pass the error on to the
        // target.
        return true;
    }

    /**
     * Reads the size from the drawable's bounds, then does the same pin reveal and pre-draw
     * registration as imageDownloadDone; returning true tells Glide the target was dealt with
     * here.
     */
    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

        if (resource != null) {
            Rect r = resource.getBounds();
            bgWidth = r.width();
            bgHeight = r.height();
        }

        ViewTreeObserver vto = mapImageView.getViewTreeObserver();
        vto.addOnPreDrawListener(this);

        // Show the pins now that the image is available.
        Iterator<MapPinElement> it = pins.iterator();
        while (it.hasNext()) {
            MapPinElement mp = it.next();
            mp.layout.setVisibility(View.VISIBLE);
        }

        frames.invalidate();

        return true;
    }

    /**
     * With a null bitmap, the earlier bgWidth and bgHeight are kept. The pre-draw listener lets
     * onPreDraw place pins only once the view has been measured with the image in it.
     */
    public void imageDownloadDone(Bitmap b) {
        Log.d(TAG, "Map image download is done!");
        mapBitmap = b;
        mapImageView.setImageBitmap(b);

        if (b != null) {
            bgWidth = mapBitmap.getWidth();
            bgHeight = mapBitmap.getHeight();
        }

        ViewTreeObserver vto = mapImageView.getViewTreeObserver();
        vto.addOnPreDrawListener(this);

        // Show the pins now that the image is available.
        Iterator<MapPinElement> it = pins.iterator();
        while (it.hasNext()) {
            MapPinElement mp = it.next();
            mp.layout.setVisibility(View.VISIBLE);
        }

        frames.invalidate();
    }

    /**
     * Converts dp to pixels with the display density, so 55dp at density 2.0 gives 110px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Fits the whole image inside the view, keeping its aspect ratio, and centres it. For example,
     * a 2000x1000 image in a 1080x1500 view gives factor 0.54, a size of 1080x540, dx 0 and dy
     * 480.
     */
    @Override
    public boolean onPreDraw() {

        int pinWinWidth = (int) getResources().getDimension(R.dimen.map_pin_width);
        int pinWinHeight = (int) getResources().getDimension(R.dimen.map_pin_height);

        int winWidth;
        int winHeight;
        winWidth = pinWinWidth;
        winHeight = pinWinHeight;

        mapImageView.getViewTreeObserver().removeOnPreDrawListener(this); // Only do the measurements once.

        viewHeight = mapImageView.getMeasuredHeight();
        viewWidth = mapImageView.getMeasuredWidth();

        Log.d(TAG, "ImageView bounds are " + viewWidth + "x" + viewHeight);
        Log.d(TAG, "Image bounds are " + bgWidth + "x" + bgHeight);

        float factor = viewWidth / (bgWidth * 1.0f);
        int new_width = (int) (bgWidth * factor);
        int new_height = (int) (bgHeight * factor);

        // When fitting to the width makes the image too tall, it is fitted to the height instead:
        // a 1000x2000 image in 1080x1500 first gets 1.08, then 0.75, giving 750x1500 and dx 165.
        if (new_height > viewHeight) {
            factor = viewHeight / (bgHeight * 1.0f);

            new_width = (int) (bgWidth * factor);
            new_height = (int) (bgHeight * factor);
        }

        int dx = 0;
        int dy = 0;

        if (new_width < viewWidth) {
            dx += (viewWidth - new_width) / 2;
        }

        if (new_height < viewHeight) {
            dy += (viewHeight - new_height) / 2;
        }

        // Scale first, then translate, so image point (x,y) lands at (x*factor+dx, y*factor+dy),
        // the same mapping used for the pins below.
        Matrix mtrx = new Matrix();
        mtrx.reset();
        mtrx.postScale(factor, factor);
        mtrx.postTranslate(dx, dy);
        mapImageView.setImageMatrix(mtrx);
        mapImageView.invalidate();

        Iterator<MapPinElement> it = pins.iterator();

        while (it.hasNext()) {
            MapPinElement mp = it.next();
            int nx = mp.x - mp.width / 2; // upper left
            int ny = mp.y - mp.height; // upper left

            // The top-left corner is worked out in image pixels and then mapped. A 44x60 icon at
            // (800,400) in the first example lands at (420, 663), with its bottom centre on the
            // pin.
            nx = (int) ((nx * factor) + dx);
            ny = (int) ((ny * factor) + dy);

            // The pin point on screen, (432, 696) in that example, decides which side the popup
            // opens on and where it is anchored.
            int px = (int) ((mp.x * factor) + dx);
            int py = (int) ((mp.y * factor) + dy);

            int w = (int) (mp.width * factor);
            int h = (int) (mp.height * factor);

            ImageButton b = (ImageButton) mp.layout.getChildAt(0);

            b.setBackgroundColor(Color.TRANSPARENT);
            b.setScaleType(ImageView.ScaleType.FIT_CENTER);
            b.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(nx, ny, 0, 0);
            b.setLayoutParams(params);

            // Handle positioning the window arrow.
            LinearLayout ll = (LinearLayout) mp.popup.getChildAt(0);

            String hp = "right";
            String vp = "dn";
            // The popup opens toward the larger space: rightward for pins in the left half and
            // downward for pins in the top half, so the example pin gets "bubble_dn_right".
            if (px < viewWidth / 2) {
                hp = "right";
            } else {
                hp = "left";
            }

            if (py < viewHeight / 2) {
                vp = "dn";
            } else {
                vp = "up";
            }

            // Handle the background bubble assets
            String fn = "bubble_" + vp + "_" + hp;
            int resID = MainActivity.TheMainActivity.getResources().getIdentifier(fn, "drawable", MainActivity.TheMainActivity.getPackageName());

            ll.setBackgroundResource(resID);

            int aheight = 0;

            aheight = (int) (0.157 * winWidth);

            int fp_off_x = (int) dipToPixels(getContext(), 55);

            int newx = 0;
            // With "right" the window starts 55dp left of the pin, and with "left" it ends 55dp
            // right of it.
            if (hp.equalsIgnoreCase("right")) {
                newx = px - fp_off_x;
            } else {
                newx = px - winWidth + fp_off_x;
            }

            // Kept inside the view's width; the right-edge check runs last, so it wins when the
            // window is wider than the view.
            if (newx < 0) {
                newx = 0;
            }

            if (newx + winWidth > viewWidth) {
                newx = viewWidth - winWidth;
            }

            ll.setTranslationX(newx);

            int newy = 0;

            // "up" puts the window's bottom above the scaled icon; "dn" starts the window at the
            // pin point.
            if (vp.equalsIgnoreCase("up")) {
                newy = py - winHeight - h;
            } else {
                newy = py;
            }

            // A window that would start above the view is moved down to ny + h, the bottom of the
            // icon.
            if (newy < 0) {
                newy = ny + h;
            }

            ll.setTranslationY(newy);
        }

        // Returning true lets the current frame draw.
        return true;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("map", map.getId());

        super.onSaveInstanceState(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        MainActivity.TheMainActivity.sendViewItemAnalytics("Map Page", null);

        // The logged view size stays 0 until onPreDraw has run, and the drawable exists only after
        // the download.
        Drawable drawable = mapImageView.getDrawable();
        if (drawable != null) {
            Rect bounds = drawable.getBounds();

            int width = viewWidth;
            int height = viewHeight;
            int bitmapWidth = drawable.getIntrinsicWidth();
            int bitmapHeight = drawable.getIntrinsicHeight();

            Log.d(TAG, "Resulting pub page bounds are " + bitmapWidth + "," + bitmapHeight);
            Log.d(TAG, "ImageView bounds are " + width + "," + height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ImageButton) {
            ImageButton b = (ImageButton) v;
            MapPinElement mp = (MapPinElement) b.getTag();

            // Hiding all popups first leaves at most one visible: the tapped pin's.
            if (mp != null) {
                hideAllPins();
                mp.popup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAllPins() {
        Iterator<MapPinElement> it = pins.iterator();
        while (it.hasNext()) {
            MapPinElement mp = it.next();

            if (mp.popup != null) {
                mp.popup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void touched() {
        // Do a whole lot of nothing.
    }

    /**
     * Reached through the tap listener set on the ZoomLayout in onCreateView; a single tap closes
     * any open popup.
     */
    @Override
    public void singleTap() {
        hideAllPins();
    }

}
