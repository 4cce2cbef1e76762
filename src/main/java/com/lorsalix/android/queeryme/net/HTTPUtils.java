package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lorsalix.android.queeryme.xml.XMLElementHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

/**
 * Requests to the app's server scripts: form-encoded parameters, answers read as text.
 */
public class HTTPUtils {

    /**
     * name=value pairs joined by '&', each name and value URL-encoded as UTF-8 (a space becomes
     * '+'); a null value is sent empty.
     */
    public static String buildPostData(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            appendPair(sb, e.getKey(), e.getValue());
        }
        return sb.toString();
    }

    /**
     * Uses the same encoding as the Map version, in list order, so a repeated name is sent every
     * time. Example: a="x y" and b=null give "a=x+y&b=".
     */
    public static String buildPostData(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            appendPair(sb, p.getName(), p.getValue());
        }
        return sb.toString();
    }

    private static void appendPair(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
        // '&' goes only between pairs; an empty list gives an empty string.
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=');
        sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * Posts the pairs form-encoded to the URL and returns the whole answer as UTF-8 text.
     */
    public static String HttpPost(String url, List<NameValuePair> pairs) throws IOException {
        URLConnection u = new URL(url).openConnection();
        u.setReadTimeout(60000);
        // Makes the request a POST, and must be set before getOutputStream is called.
        u.setDoOutput(true);
        u.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = u.getOutputStream();
        try {
            // The body must be written and closed before getInputStream, which sends the request
            // and waits for the answer.
            out.write(buildPostData(pairs).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // For HTTP URLs, an error status makes this throw IOException, so callers get an exception
        // instead of the error body.
        InputStream is = u.getInputStream();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = is.read(buffer)) != -1; ) {
                buf.write(buffer, 0, n);
            }
            // Decoding the whole buffer at once keeps a multi-byte character that straddles two
            // 1024-byte reads intact.
            return buf.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Opens the URL with a 45 second read timeout, as ImageCache does, and returns its stream.
     */
    public static InputStream loadUrl(String url) throws IOException {
        // The caller owns the returned stream and must close it.
        URLConnection u = new URL(url).openConnection();
        u.setReadTimeout(45 * 1000);
        return u.getInputStream();
    }

    /**
     * Posts the pairs and reads the script's XML answer: true when the element named
     * resultElement holds "success" (in any letter case).
     */
    public static boolean postForResult(String url, List<NameValuePair> pairs, final String resultElement) throws Exception {
        // The result is held in an array so the anonymous handler can set it. If the answer has no
        // such element, the result stays false.
        final boolean[] success = { false };
        XMLReader reader = new Driver();
        reader.setContentHandler(new XMLElementHandler() {
            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                XMLElement element = mStack.peek();
                // If several elements share the name, the last one to close decides the result.
                if (element.mName.equalsIgnoreCase(resultElement)) {
                    success[0] = element.getText().trim().equalsIgnoreCase("success");
                }
                super.endElement(uri, localName, qName);
            }
        });
        // Network and parse errors propagate; every task catches them and leaves its success flag
        // false.
        reader.parse(new InputSource(new StringReader(HttpPost(url, pairs))));
        return success[0];
    }

    /**
     * The bitmap as JPEG (quality 90) in Base64, for sending as a form value.
     */
    public static String encodeImage(Bitmap bm) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, buf);
        // NO_WRAP keeps the text on one line, with no line breaks in the form value. Base64 turns
        // every 3 bytes into 4 characters, so a 300 KB JPEG becomes about 400 KB of text.
        return Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP);
    }
}
