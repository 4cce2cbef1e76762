package com.lorsalix.android.queeryme.screens;

import android.app.Activity;

/**
 * The forgot my password screen
 *
 */
public class PasswordResetActivity extends Activity {

}
