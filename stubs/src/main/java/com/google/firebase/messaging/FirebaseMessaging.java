// Stand-in for Firebase Cloud Messaging: there is no push server; subscriptions are logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        // Any topic name is taken; Firebase rejects names outside its allowed pattern.
        Log.d(TAG, "Subscribed to topic " + topic);
    }
}
