package com.lorsalix.android.queeryme.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk tier of the image cache: one file per URL in the app's cache folder, named by the MD5 of
 * the URL. The oldest file is the one written longest ago.
 */
public class FileCache {
    private static final String TAG = "FileCache";
    private static FileCache sSingleton = null;
    private File mDir;

    private FileCache(File dir) {
        mDir = dir;
    }

    /**
     * The first call creates the images folder under the app cache folder. Later calls return that
     * same instance, whatever Context they pass.
     */
    public static synchronized FileCache getFileCache(Context c) throws IOException {
        if (sSingleton == null) {
            File dir = new File(c.getCacheDir(), "images");
            // An existing folder is kept. When creation fails no instance is stored, so the next
            // call tries again.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create cache folder " + dir);
            }
            sSingleton = new FileCache(dir);
        }
        return sSingleton;
    }

    private File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            // MD5 gives 16 bytes and each becomes two hex digits, so every URL maps to a
            // 32-character file name.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(mDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The cached bytes of the URL, or null when it is not cached.
     */
    public synchronized InputStream get(String url) throws IOException {
        File f = fileFor(url);
        // A file that exists counts as cached. The caller must close the returned stream.
        return f.exists() ? new FileInputStream(f) : null;
    }

    /**
     * Writes the whole stream as the URL's file; a failed write leaves no file behind.
     */
    public synchronized void put(String url, InputStream is) throws IOException {
        File f = fileFor(url);
        // The input stream belongs to the caller and is not closed here.
        OutputStream out = new FileOutputStream(f);
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.close();
            f.delete();
            throw e;
        }
        out.close();
    }

    public synchronized void delete(String url) {
        fileFor(url).delete();
    }

    public synchronized int numFiles() {
        File[] files = mDir.listFiles();
        return (files == null) ? 0 : files.length;
    }

    public synchronized void deleteOldest() {
        File[] files = mDir.listFiles();
        File oldest = null;
        // listFiles gives null when the folder cannot be read, and then nothing is deleted.
        if (files != null) {
            for (File f : files) {
                // On equal times the file listed first is kept as the oldest.
                if (oldest == null || f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
        }
        if (oldest != null && !oldest.delete()) {
            Log.e(TAG, "Cannot delete " + oldest);
        }
    }
}
