/*
 * Wraps one ImageCache.load call so it can run as a Runnable, which hands the bitmap to an
 * optional callback on the thread that runs it, or as a Callable, which returns it.
 * imageLoadThreadPool is a shared static ThreadPool created with the argument 3.
 */
package com.lorsalix.android.queeryme.cache;

import android.graphics.Bitmap;

import com.lorsalix.android.queeryme.thread.ThreadPool;

import java.util.concurrent.Callable;

public class LoadImageTask implements Runnable, Callable<Bitmap> {
    private String mUrl;
    private Bitmap mBitmap;
    private ImageCache mCache;
    private ImageReceivedCallback mCallback;
    private boolean mUseCacheOnly;

    public static ThreadPool imageLoadThreadPool
            = ThreadPool.createThreadPool(3);

    public LoadImageTask(String url, ImageCache cache) {
        mUrl = url;
        mCache = cache;
        mUseCacheOnly = false;
    }

    public LoadImageTask(String url, ImageCache cache, boolean useCacheOnly) {
        mUrl = url;
        mCache = cache;
        mUseCacheOnly = useCacheOnly;
    }

    public void setOnImageReceived(ImageReceivedCallback c) {
        mCallback = c;
    }

    private void loadBitmap() {
        mBitmap = mCache.load(mUrl, mUseCacheOnly);
    }

    @Override
    public Bitmap call() throws Exception {
        loadBitmap();
        return mBitmap;
    }

    @Override
    public void run() {
        try {
            loadBitmap();
        } finally {
            if (mCallback != null) {
                mCallback.onImageReceived(mBitmap);
            }
        }
    }

}
