// Stand-in for the Facebook SDK's CallbackManager: no activity result ever comes from Facebook.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns whether the result was Facebook's: never. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
