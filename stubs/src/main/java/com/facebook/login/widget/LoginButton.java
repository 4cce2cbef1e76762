// Stand-in for the Facebook SDK's LoginButton: a plain button; a click cancels the login at once.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK routes results through it.
        mCallback = callback;
    }

    /** There is no Facebook to log in to: the registered callback hears a cancel. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mCallback != null) {
            mCallback.onCancel();
        }
        return handled;
    }
}
