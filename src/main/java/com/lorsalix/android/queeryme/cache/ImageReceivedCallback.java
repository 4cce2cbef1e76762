/*
 * Receives the bitmap a LoadImageTask run produced, which may be null.
 */
package com.lorsalix.android.queeryme.cache;

import android.graphics.Bitmap;

public interface ImageReceivedCallback {
    void onImageReceived(Bitmap image);
}
