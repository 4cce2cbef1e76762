// Stand-in for the Facebook SDK's LoginResult: a successful Facebook login (there is never one).
package com.facebook.login;

public class LoginResult {

    private final String mAccessToken;

    public LoginResult(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
