package com.lorsalix.android.queeryme;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers for the HTML templates in res/raw.
 */
public final class StringUtil {

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String loadRawResourceString(Resources res, int id) throws IOException {
        // The stream is closed in finally, so a failed read does not leave the resource open.
        InputStream is = res.openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding waits until every byte is read, so a multi-byte character split across two
            // 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Replaces every occurrence of the literal text from with to (no regular expressions, so a
     * '$' or '\' in the value is kept); a null value counts as "".
     */
    public static String replaceAll(String input, String from, String to) {
        return input.replace(from, (to == null) ? "" : to);
    }
}
