package com.lorsalix.android.queeryme.json;

import android.content.Context;

import com.lorsalix.android.queeryme.Utils;

import org.json.JSONObject;

/**
 * The error convention of the server's JSON answers: an answer with a non-empty "error" field
 * failed, and that field is the message for the user.
 */
public class JSONError {

    /**
     * Shows the error to the user and returns true when there is one; a missing answer counts as a
     * connection error.
     */
    public static boolean handleGenericError(Context context, JSONObject file) {
        String message = null;
        // Null is what LoadJSONTask hands over when the request or the JSON parse failed.
        if (file == null) {
            message = "Error! Check your internet connection and try again.";
        } else if (Utils.isValidString(file.optString("error"))) {
            message = file.optString("error");
        }
        // Only a missing answer or a usable "error" field shows a dialog; otherwise nothing is
        // shown and false comes back.
        if (message == null) {
            return false;
        }
        Utils.showErrorDialog(context, message);
        return true;
    }
}
