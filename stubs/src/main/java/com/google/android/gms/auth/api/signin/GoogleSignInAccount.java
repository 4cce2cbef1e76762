// Stand-in for Google Play services' GoogleSignInAccount: a signed-in Google user (there is never one).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId, mDisplayName, mEmail;

    public GoogleSignInAccount(String id, String displayName, String email) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }
}
