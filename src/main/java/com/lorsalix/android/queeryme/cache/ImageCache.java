/*
 * Loads bitmaps by URL from three tiers in turn: a memory map behind one SoftReference, a
 * FileCache on disk, and the network, whose bytes are written to disk. Every non-null result is
 * then put in the memory map. One instance is shared through getSingleton, and the map is read and
 * updated under the instance lock.
 */
package com.lorsalix.android.queeryme.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ImageCache{
    /**
     * One soft reference covers the whole map, so the collector can drop all cached bitmaps at
     * once; load rebuilds it.
     */
    private SoftReference<Map<String, Bitmap>> mSoftCache;
    private Context mContext;
    private FileCache mFileCache;
    private final String TAG = "ImageCache";
    private static ImageCache sSingleton = null;
    /**
     * loadFromWeb trims the disk cache to this many files before each write, so the count can
     * reach one more afterwards.
     */
    private int mMaxFiles = 250;

    public ImageCache(Context c) throws IOException {
        mContext = c;
        mFileCache = FileCache.getFileCache(c);
    }

    /**
     * Built from the application context so the shared instance does not keep the caller's
     * Activity; an IOException from the file cache is logged and rethrown unchecked.
     */
    public static synchronized ImageCache getSingleton(Context c) {
        try {
            ImageCache retval = sSingleton;
            if ( sSingleton == null) {
                sSingleton = retval = new ImageCache(c.getApplicationContext());
            }
            return retval;
        } catch (IOException e) {
            Log.e(ImageCache.class.getName(), "Error creating ImageCache", e);
            throw new RuntimeException(e);
        }
    }

    // From resources
    public Bitmap load (Integer id) {
        // Decodes the resource on every call without caching; a null id throws on unboxing.
        Bitmap retval = null;
        if (retval == null) {
            retval = BitmapFactory.decodeResource(mContext.getResources(),
                    id.intValue());
        }
        return retval;
    }

    /**
     * A null URL, a caught Exception or an OutOfMemoryError gives null; loadFromCacheOnly skips
     * the network tier.
     */
    public Bitmap load(String Url, boolean loadFromCacheOnly) {
        if (Url == null)
            return null;

        Bitmap retval = null;
        Map<String, Bitmap> fastCache;
        int numRetry = 1;
        retval = loadFromMemoryCache(Url);

        if (retval == null) {
            try {
                retval = loadFromFileCache(Url);

                if (retval == null && !loadFromCacheOnly) {
                    retval = loadFromWeb(Url);
                }
            } catch (Exception e) {
                Log.e(getClass().getName(),
                        "Exception while loading image: " + Url, e);
            } catch (OutOfMemoryError e) {
                // Releases the memory map and requests a collection.
                mSoftCache = null;
                System.gc();
                Log.i(getClass().getName(), "recovered from OutOfMemoryError");
                numRetry--;
            }
        }

        if (retval != null){
            synchronized (this) {
                // Recreate the map if it was never made, was dropped after an OutOfMemoryError, or
                // was cleared by the collector.
                if (mSoftCache == null
                        || (fastCache = mSoftCache.get()) == null) {
                    fastCache = new HashMap<String, Bitmap>();
                    mSoftCache = new SoftReference<Map<String, Bitmap>>(fastCache);
                }
                fastCache.put(Url, retval);
            }
        }

        return retval;
    }

    private synchronized Bitmap loadFromMemoryCache(String Url){
        Bitmap retval = null;
        Map<String, Bitmap> fastCache;
        if (mSoftCache != null) {
            fastCache = mSoftCache.get();
            if (fastCache != null) {
                retval = fastCache.get(Url);
            }
        }
        return retval;
    }

    private Bitmap loadFromFileCache(String Url) throws IOException{
        Bitmap retval = null;
        InputStream is = mFileCache.get(Url);
        if (is != null) {
            try {
                // A decode that throws deletes the file so later calls refetch it; the stream is
                // closed either way.
                retval = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Log.e(TAG,
                        "Exception found trying to load an image from the cache:", e);
                mFileCache.delete(Url);
                retval = null;
            } finally {
                is.close();
            }
        }
        return retval;
    }

    private Bitmap loadFromWeb(String Url) throws IOException{
        Bitmap retval = null;
        URL u = new URL(Url);
        URLConnection connection = u.openConnection();
        connection.setReadTimeout(45 * 1000);
        InputStream is = connection.getInputStream();

        if (is != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                for (int numRead; (numRead = is.read(buffer)) != -1; ) {
                    buf.write(buffer, 0, numRead);
                }
            } finally {
                is.close();
            }
            // Oldest files are deleted until at most mMaxFiles remain. The bytes are then written
            // and decoded from a fresh stream, since each stream is read once.
            while (mFileCache.numFiles() > mMaxFiles) {
                mFileCache.deleteOldest();
            }
            mFileCache.put(Url, new ByteArrayInputStream(buf.toByteArray()));
            retval = BitmapFactory.decodeStream(new ByteArrayInputStream(buf
                    .toByteArray()));
        }
        return retval;
    }

    /**
     * Removes the URL from both the memory map and the disk cache.
     */
    public synchronized void delete(String Url) {
        Map<String, Bitmap> fastCache = (mSoftCache == null ? null
                : mSoftCache.get());
        if (fastCache != null) {
            fastCache.remove(Url);
        }
        mFileCache.delete(Url);
    }
}
