/*
 * String constants shared across the app: SharedPreferences keys for the signed-in account, a
 * login action name, and broadcast names for language and account changes.
 */
package com.lorsalix.android.queeryme.settings;

public class AccountSettings {

    // LINKING SETTINGS //
    public static final String ACCOUNT = "EdgeAccountLogin";
    /**
     * AccountFragment reads this with getLong; 0 there means no user id.
     */
    public static final String USERID = "EdgeAccountUserId";
    public static final String USERHANDLE = "userhandle";
    public static final String LANGUAGE = "userlanguage";
    public static final String SUBSCRIPTION_EXPIRE = "subscriptionexpire";


    // Linking actions
    public static final String ACTION_LOGIN = "log in"; // user login

    public static final String BROADCAST_LANGUAGECHANGED = "languageChanged";
    public static final String BROADCAST_ACCOUNTCHANGED = "accountChanged";

}
