/*
 * Downloads a small XML description of one item's photo, then the photo itself. The constructor
 * builds the request URL from the item id, application id and XML version, and registers three
 * callbacks on an XMLActionParser. run fetches the XML, parses it into the three public strings,
 * then queues the bitmap download on the shared image thread pool. The bitmap arrives later on a
 * pool thread, so mImageBmp may still be unset when run returns.
 */
package com.lorsalix.android.queeryme.screens;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadImage;
import com.lorsalix.android.queeryme.cache.LoadImageTask;
import com.lorsalix.android.queeryme.ui.ListViewItemSetter;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Grabs an individual blog item's image
 *
 */
public class BlogsDetailImage implements Runnable {

    private XMLActionParser mHandler;
    private String          mUrl;

    public String           mImageUrl;
    public String           mImageSource;
    public String           mImageCaption;

    public Bitmap           mImageBmp;

    private boolean         mSuccess;
    private boolean         mImageReady;

    /**
     * Each callback is keyed by an element path and stores the trimmed text it receives; its field
     * stays null if the callback never fires.
     */
    private XMLActionCallback mImageCallback = new XMLActionCallback("rss/image/imageURL") {
        @Override
        public void onElementEnd(String contents) {
            mImageUrl = contents.trim();
        }
    };

    private XMLActionCallback mSourceCallback = new XMLActionCallback("rss/image/imageSource") {
        @Override
        public void onElementEnd(String contents) {
            mImageSource = contents.trim();
        }
    };

    private XMLActionCallback mImageCaptionCallback = new XMLActionCallback("rss/image/imageCaption") {
        @Override
        public void onElementEnd(String contents) {
            mImageCaption = contents.trim();
        }
    };

    public BlogsDetailImage(String id, Integer APPLICATION_ID, String XML_VERSION) {
        mHandler = new XMLActionParser();
        mSuccess = false;

        mUrl = "http://www.feedserver.example/apps/"+XML_VERSION+"/images_storyphotoxml.php?appID="+APPLICATION_ID+"&id="+id;

        mHandler.registerCallback(mImageCallback);
        mHandler.registerCallback(mSourceCallback);
        mHandler.registerCallback(mImageCaptionCallback);
    }

    @Override
    public void run() {
        try {
            Driver driver = new Driver();
            URL url = new URL(mUrl);

            URLConnection con = url.openConnection();
            // Read timeout of 1 * 60 * 1000 = 60000 ms, one minute; no connect timeout is set.
            con.setReadTimeout(1 * 60 * 1000); /* milliseconds */
            driver.setContentHandler(mHandler);
            driver.parse(new InputSource(con.getInputStream()));

            // Queued only after parsing, since it needs mImageUrl; any exception above skips it
            // and leaves mSuccess false.
            loadImage(mImageUrl);

            mSuccess = true;
        } catch (Exception e) {
            Log.e(BlogsDetailImage.class.getName(), "", e);
        }
    }

    private void loadImage(final String imageUrl) {
        // On IOException the error is logged, mImageBmp stays unset and mImageReady stays false.
        LoadImageTask.imageLoadThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mImageBmp = LoadImage.loadImage(imageUrl);
                    mImageReady = true;
                } catch (IOException e) {
                    Log.e(ListViewItemSetter.class.getName(), "Error loading image", e);
                }
            }
        });
    }
}
