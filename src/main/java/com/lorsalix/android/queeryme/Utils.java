/*
 * Static helpers for the app: dialogs that forward button taps to small listener interfaces, a
 * check-and-request flow for reading external storage, keyboard hiding, screen size queries, and
 * string converters between dash markers, HTML entities and plain characters. prepWebDisplay wraps
 * prepWebViewHTML, which runs prepEdgeHTML and then turns newlines into breaks, while
 * unescapeEdgeHTML and escapeEdgeHTML convert in opposite directions. The only shared state is a
 * static thread pool.
 */
package com.lorsalix.android.queeryme;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorsalix.android.queeryme.data.DataVault;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Utils {

    /**
     * Listener for showOKDialog; since that dialog is not cancelable, tapping its one button is
     * the user's way to close it.
     */
    public interface OKDialogListener {
        void okDismissed();
    }

    /**
     * Listener for showOKCancelDialog's buttons; neither method runs when the user cancels the
     * dialog instead of tapping a button.
     */
    public interface OKCancelDialogListener {
        void okPressed();
        void cancelPressed();
    }

    /**
     * Listener for showOKShareDialog: okPressed for the positive button, sharePressed for the
     * neutral one.
     */
    public interface OKShareDialogListener {
        void okPressed();
        void sharePressed();
    }

    /**
     * True only for non-null text with a non-whitespace character that is not the word null in any
     * case; " " and "NULL" both give false, but " null " gives true because the null comparison
     * uses the untrimmed text.
     */
    public static boolean isValidString(String param){
        return ((param!=null) && (param.trim().length()!=0) && (!param.equalsIgnoreCase("null")));
    }

    /**
     * Unique only to the millisecond: two calls in the same millisecond return the same name.
     */
    public static String getUniqueImageFilename() {
        return "img_"+System.currentTimeMillis() + ".jpg";
    }
    /**
     * Shared pool of two worker threads, created when the class loads; further tasks wait in the
     * executor's queue.
     */
    public static  ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

    /**
     * Request code handed to requestPermissions; the activity's permission-result callback
     * receives it back to identify this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Returns true below Android M, or when the permission is already granted. False means a
     * rationale dialog or the system request has just been started, so the caller must wait for
     * the permission-result callback. On M and later without the permission the context is cast to
     * Activity, so it must be one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    // Only a positive button is set and the dialog is cancelable, so cancelling it
                    // makes no request.
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity)context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();



                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                    // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }


    /**
     * The dialog ignores the back key; its OK button calls okDismissed when a listener is given,
     * and a null listener is allowed.
     */
    public static void showOKDialog(Context context, String title, String message, final OKDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(false);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (listener != null) {
                    listener.okDismissed();
                }
            }
        });;

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancelable, so a back-key cancel closes it without calling either listener method.
     */
    public static void showOKCancelDialog(Context context, String title, String message, final OKCancelDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(true);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (listener != null) {
                    listener.okPressed();
                }
            }
        });;

        builder.setNegativeButton(DataVault.translateString("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (listener != null) {
                    listener.cancelPressed();
                }
            }
        });;
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-cancelable; each button closes the dialog and calls its listener method when a listener
     * is given.
     */
    public static void showOKShareDialog(Context context, String title, String message, final OKShareDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString(title)).setMessage(DataVault.translateString(message)).setCancelable(false);
        builder.setPositiveButton(DataVault.translateString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (listener != null) {
                    listener.okPressed();
                }
            }
        });;

        builder.setNeutralButton(DataVault.translateString("Share"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (listener != null) {
                    listener.sharePressed();
                }
            }
        });;

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only the title goes through DataVault.translateString; the message is shown as given, the
     * button label comes from R.string.ok, and tapping it only closes the dialog.
     */
    public static void showErrorDialog(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DataVault.translateString("Error")).setMessage(message).setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });;
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hides the soft keyboard for the activity's window; a null activity does nothing.
     */
    public static void hide_keyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if(view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads Configuration.smallestScreenWidthDp by reflection so the method also runs where that
     * field is absent; any failure in the lookup or cast uses the display metrics instead.
     */
    public static int getSmallestScreenWidthDp(Context context) {
        Resources res = context.getResources();
        int smallestScreenWidthDp = 0;
        try {
            Field f = Configuration.class.getDeclaredField("smallestScreenWidthDp");
            smallestScreenWidthDp = ((Integer)f.get(res.getConfiguration())).intValue();
        } catch (Exception e) {
            // field not available: compute it from the display metrics
            DisplayMetrics dm = res.getDisplayMetrics();
            // Smaller side in pixels over density, rounded: 720 by 1280 pixels at density 2.0
            // gives 720 / 2.0 = 360 dp. The int divided by the float density is a float, so
            // rounding, not truncation, settles fractions.
            int smallestScreenWidthPx = Math.min(dm.widthPixels, dm.heightPixels);
            smallestScreenWidthDp = Math.round(smallestScreenWidthPx / dm.density);
        }
        return smallestScreenWidthDp;
    }

    /**
     * Returns the screen width in pixels
     *
     * @param activity The caller context
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context activity) {
        int widthInPixels;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize exists from HONEYCOMB_MR2 on; older levels use Display.getWidth. Any
        // Context with a window service works despite the parameter name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            widthInPixels = size.x;
        } else {
            Display display = windowManager.getDefaultDisplay();
            widthInPixels = display.getWidth();
        }

        return widthInPixels;
    }

    /**
     * Returns the screen height in pixels
     *
     * @param activity The caller context
     * @return the screen height in pixels
     */
    public static int getScreenHeight(Context activity) {
        int heightInPixels ;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Same version split as getScreenWidth, reading the y size or Display.getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            heightInPixels = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            heightInPixels = display.getHeight();
        }

        return heightInPixels;
    }

    public static String prepWebDisplay (String input, int fontSizeInPts) {
        // With fontSizeInPts 14 the rule reads body {font-size:14pt;}, and the converted input
        // goes between the body tags.
        String html = "<html>\n<style type='text/css'>\nbody {font-size:" + fontSizeInPts + "pt;}\n</style><body>";
        html += prepWebViewHTML(input);
        html += "</body>\n</html>";
        return html;
    }
    public static String prepWebViewHTML (String input) {
        // Markers are decoded before newlines become <br /> tags; prepEdgeHTML turns null into an
        // empty string, so the replace never sees null.
        input = prepEdgeHTML(input);
        input = input.replace("\n", "<br />");
        return input;
    }

    // methods to replace HTML-friendly keys with actual display characters
    public static String prepEdgeHTML (String input) {
        // Only the four dash markers are decoded, and the resulting characters are not escaped
        // again, so "-lt-b-gt-" becomes <b> and renders as a tag. Null input gives an empty
        // string.
        String output = "";
        if (input != null) {
            output = input;
            output = output.replace("-quote-", "\"");
            output = output.replace("-amp-", "&");
            output = output.replace("-lt-", "<");
            output = output.replace("-gt-", ">");
        }
        return output;
    }

    public static String unescapeEdgeHTML (String input) {
        // Produces the markers and entities that prepEdgeHTML and escapeEdgeHTML read back; null
        // gives an empty string.
        String resp = "";
        if (input != null) {
            resp = input;
            // The ampersand goes first because the entity replacements below insert ampersands of
            // their own: "a&b©" becomes "a-amp-b©" and then "a-amp-b&copy;", whereas the reverse
            // order would leave "-amp-copy;".
            resp = resp.replace("&", "-amp-"); // check this ordering!!
            resp = resp.replace("<", "-lt-");
            resp = resp.replace(">", "-gt-");
            resp = resp.replace("©", "&copy;");
            resp = resp.replace("®", "&reg;");
            resp = resp.replace("'", "&rsquo;");
            resp = resp.replace("\"", "&quot;");
            // escapeEdgeHTML maps <br>, &rsquo; and &quot; back to the newline, apostrophe and
            // double quote.
            resp = resp.replace("\n", "<br>");
        }
        return resp;
    }

    public static String escapeEdgeHTML (String input) {
        String output = "";
        if (input != null) {
            // Markers are decoded first, then entities, then style tags are stripped, and <br>
            // becomes a newline last. Marker-encoded input therefore finishes in one call:
            // "-amp-copy;" goes to "&copy;" then "©", and "-lt-br-gt-" goes to "<br>" then a
            // newline.
            output = input;
            output = output.replace("-quote-", "\"");
            output = output.replace("-amp-", "&");
            output = output.replace("-lt-", "<");
            output = output.replace("-gt-", ">");
            output = output.replace("&copy;", "©");
            output = output.replace("&reg;", "®");
            // Several spellings collapse to one character: four for the apostrophe, five for the
            // double quote and three that become a hyphen.
            output = output.replace("&rsquo;", "'");
            output = output.replace("&apos;", "'");
            output = output.replace("&#039;", "'");
            output = output.replace("&#8217;", "'");
            output = output.replace("&quot;", "\"");
            output = output.replace("&#8220;", "\"");
            output = output.replace("&#8221;", "\"");
            output = output.replace("&#45;", "-");
            output = output.replace("&mdash;", "-");
            output = output.replace("&nbsp;", " ");
            output = output.replace("&ldquo;", "\"");
            output = output.replace("&rdquo;", "\"");
            output = output.replace("&ndash;", "-");
            output = output.replace("&#8230;", "...");

            // accented characters

            output = output.replace("&aacute;", "á");
            // Upper- and lower-case entities are separate replacements because String.replace
            // matches case exactly.
            output = output.replace("&Aacute;", "Á");
            output = output.replace("&agrave;", "à");
            output = output.replace("&Agrave;", "À");
            output = output.replace("&acirc;", "â");
            output = output.replace("&Acirc;", "Â");
            output = output.replace("&aring;", "å");
            output = output.replace("&Aring;", "Å");
            output = output.replace("&atilde;", "ã");
            output = output.replace("&Atilde;", "Ã");
            output = output.replace("&auml;", "ä");
            output = output.replace("&Auml;", "Ä");
            output = output.replace("&aelig;", "æ");
            output = output.replace("&Aelig;", "Æ");

            output = output.replace("&ccedil;", "ç");
            output = output.replace("&Ccedil;", "Ç");

            output = output.replace("&eacute;", "é");
            output = output.replace("&Eacute;", "É");
            output = output.replace("&egrave;", "è");
            output = output.replace("&Egrave;", "È");
            output = output.replace("&ecirc;", "ê");
            output = output.replace("&Ecirc;", "Ê");
            output = output.replace("&euml;", "ë");
            output = output.replace("&Euml;", "Ë");

            output = output.replace("&iacute;", "í");
            output = output.replace("&Iacute;", "Í");
            output = output.replace("&igrave;", "ì");
            output = output.replace("&Igrave;", "Ì");
            output = output.replace("&icirc;", "î");
            output = output.replace("&Icirc;", "Î");
            output = output.replace("&iuml;", "ï");
            output = output.replace("&Iuml;", "Ï");

            output = output.replace("&ntilde;", "ñ");
            output = output.replace("&Ntilde;", "Ñ");

            output = output.replace("&oacute;", "ó");
            output = output.replace("&Oacute;", "Ó");
            output = output.replace("&ograve;", "ò");
            output = output.replace("&Ograve;", "Ò");
            output = output.replace("&ocirc;", "ô");
            output = output.replace("&Ocirc;", "Ô");
            output = output.replace("&oslash;", "ø");
            output = output.replace("&Oslash;", "Ø");
            output = output.replace("&otilde;", "õ");
            output = output.replace("&Otilde;", "Õ");
            output = output.replace("&ouml;", "ö");
            output = output.replace("&Ouml;", "Ö");
            output = output.replace("&szlig;", "ß");

            output = output.replace("&uacute;", "ú");
            output = output.replace("&Uacute;", "Ú");
            output = output.replace("&ugrave;", "ù");
            output = output.replace("&Ugrave;", "Ù");
            output = output.replace("&ucirc;", "û");
            output = output.replace("&Ucirc;", "Û");
            output = output.replace("&uuml;", "ü");
            output = output.replace("&Uuml;", "Ü");


            output = output.replace("&yuml;", "ÿ");

            output = output.replace("&laquo;", "«");
            output = output.replace("&raquo;", "»");

            // remove stylized content
            output = output.replace("<slug>","");
            // Only these exact tags, without attributes, are removed; the text between them stays.
            output = output.replace("</slug>","");
            output = output.replace("<italic>","");
            output = output.replace("</italic>","");
            output = output.replace("<i>","");
            output = output.replace("</i>","");

            output = output.replace("<br>", "\n");
        }
        return output;
    }

    /**
     * Trims the text and turns null or the exact word null into an empty string. Unlike
     * isValidString this check is case sensitive, so "  NULL " comes back as "NULL".
     */
    public static String cleanupTextField (String input) {
        String output = input;
        if (output == null) {
            output = "";
        }
        output = output.trim();
        if (output.equals("null")) {
            output = "";
        }
        return output;
    }
}
