/*
 * Holds one user's profile, copies it to and from SharedPreferences under the keys in Common, and
 * turns it into name/value pairs for form posting. The load, save and clear methods all use the
 * same key set. Clearing writes the same defaults that loading falls back to. Because of that, a
 * load after a clear yields ID -1 and valid false. Two static helpers translate income brackets
 * between display labels and server codes.
 */
package com.lorsalix.android.queeryme;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrideUser {

	/**
	 * -1 means no stored user. The constructor, the load default and clearUserFromSettings all use
	 * this value.
	 */
	public long ID;
    public String account;
	public String handle, firstName, lastName, sex, age, sexuality, income, ethnicity;
	/**
	 * The phone field is not read, saved or cleared by the preference methods. toNameValuePairs is
	 * the only method that uses it, so it stays null unless it is set directly.
	 */
	public String education, marriageStatus, phone, address1, address2, city, region, postalCode;
    public boolean betaTester;
    /**
     * The constructor starts valid as true. Only loadUserFromSettings recomputes it from ID.
     */
    public boolean valid;
    public String error;

	public PrideUser() {
        ID = -1;
        betaTester = false;
        valid = true;
        error = "";
    }

	/**
	 * Each key that is absent falls back to an empty string, -1 or false. So on a device with
	 * nothing stored, this yields empty fields and an invalid user.
	 */
	public void loadUserFromSettings(SharedPreferences prefs) {

        account = prefs.getString(Common.ACCOUNT, "");
        ID = prefs.getLong(Common.USERID, -1);
        handle = prefs.getString(Common.USERHANDLE, "");
        firstName = prefs.getString(Common.USERFNAME, "");
        lastName = prefs.getString(Common.USERLNAME, "");
        sex = prefs.getString(Common.USER_SEX, "");
        age = prefs.getString(Common.USER_AGE, "");
        sexuality = prefs.getString(Common.USER_SEXUALITY, "");
        income = prefs.getString(Common.USER_INCOME, "");
        ethnicity = prefs.getString(Common.USER_ETHNICITY, "");
        education = prefs.getString(Common.USER_EDUCATION, "");
        marriageStatus = prefs.getString(Common.USER_MARRIAGE_STATUS, "");
        address1 = prefs.getString(Common.USER_ADDRESS1, "");
        address2 = prefs.getString(Common.USER_ADDRESS2, "");
        city = prefs.getString(Common.USER_CITY, "");
        region = prefs.getString(Common.USER_REGION, "");
        postalCode = prefs.getString(Common.USER_POSTAL_CODE, "");
        betaTester = prefs.getBoolean(Common.USER_BETA, false);

        // Only the sentinel -1 marks the user invalid. Any other stored ID, including 0, counts as
        // valid.
        if (ID == -1) valid = false;
        else valid = true;
	}

	public void saveUserToSettings(SharedPreferences.Editor e) {
		
		e.putString(Common.ACCOUNT, account);
		e.putLong(Common.USERID, ID);
		e.putString(Common.USERHANDLE, handle);
		e.putString(Common.USERFNAME, firstName);
		e.putString(Common.USERLNAME, lastName);
		e.putString(Common.USER_SEX, sex);
		e.putString(Common.USER_AGE, age);
		e.putString(Common.USER_SEXUALITY, sexuality);
		e.putString(Common.USER_INCOME, income);
		e.putString(Common.USER_ETHNICITY, ethnicity);
		e.putString(Common.USER_EDUCATION, education);
		e.putString(Common.USER_MARRIAGE_STATUS, marriageStatus);
		e.putString(Common.USER_ADDRESS1, address1);
		e.putString(Common.USER_ADDRESS2, address2);
		e.putString(Common.USER_CITY, city);
		e.putString(Common.USER_REGION, region);
		e.putString(Common.USER_POSTAL_CODE, postalCode);
		e.putBoolean(Common.USER_BETA, betaTester);

		// apply() updates the in-memory preferences immediately and writes to disk in the
		// background without reporting failure. Any other edits the caller queued on the same
		// editor are applied here too.
		e.apply();
    }

    /**
     * This method is static and needs no instance. It overwrites every persisted key with the
     * loader's defaults rather than removing the keys.
     */
    public static void clearUserFromSettings(SharedPreferences.Editor e) {

        e.putString(Common.ACCOUNT, "");
        e.putLong(Common.USERID, -1);
        e.putString(Common.USERHANDLE, "");
        e.putString(Common.USERFNAME, "");
        e.putString(Common.USERLNAME, "");
        e.putString(Common.USER_SEX, "");
        e.putString(Common.USER_AGE, "");
        e.putString(Common.USER_SEXUALITY, "");
        e.putString(Common.USER_INCOME, "");
        e.putString(Common.USER_ETHNICITY, "");
        e.putString(Common.USER_EDUCATION, "");
        e.putString(Common.USER_MARRIAGE_STATUS, "");
        e.putString(Common.USER_ADDRESS1, "");
        e.putString(Common.USER_ADDRESS2, "");
        e.putString(Common.USER_CITY, "");
        e.putString(Common.USER_REGION, "");
        e.putString(Common.USER_POSTAL_CODE, "");
        e.putBoolean(Common.USER_BETA, false);

        e.apply();

    }



    /**
     * The parameter names are server field names, not the preference keys. The account, ID and
     * beta flag are left out. Income is sent exactly as stored, with no income2server conversion.
     * Sixteen pairs are added, which fits within the initial capacity of 20.
     */
    public List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> pp = new ArrayList<NameValuePair>(20);
        pp.add(new BasicNameValuePair("firstname", firstName));
        pp.add(new BasicNameValuePair("lastname", lastName));
        pp.add(new BasicNameValuePair("handle", handle));
        pp.add(new BasicNameValuePair("sex", sex));
        pp.add(new BasicNameValuePair("age", age));
        pp.add(new BasicNameValuePair("sexuality", sexuality));
        pp.add(new BasicNameValuePair("income", income));
        pp.add(new BasicNameValuePair("ethnicity", ethnicity));
        pp.add(new BasicNameValuePair("education", education));
        pp.add(new BasicNameValuePair("marriage_status", marriageStatus));
        pp.add(new BasicNameValuePair("phone", phone));
        pp.add(new BasicNameValuePair("address1", address1));
        pp.add(new BasicNameValuePair("address2", address2));
        pp.add(new BasicNameValuePair("city", city));
        pp.add(new BasicNameValuePair("region", region));
        pp.add(new BasicNameValuePair("postalcode", postalCode));

        return pp;
    }

    /**
     * Maps a display label to its server code by exact string match. For example,
     * "$35,000-$64,000" becomes "35-64". Any unmatched label, including "$200,000+", falls through
     * to "200". A null argument throws NullPointerException because equals is called on it.
     */
    public static String income2server(String inc) {
        String incs="200";
        if (inc.equals("$0-$9000")) incs="0-10";
        else if (inc.equals("$10,000-$34,000")) incs="10-34";
        else if (inc.equals("$35,000-$64,000")) incs="35-64";
        else if (inc.equals("$65,000-$99,000")) incs="65-99";
        else if (inc.equals("$100,000-$149,000")) incs="100-149";
        else if (inc.equals("$150,000-$199,000")) incs="150-199";

        return incs;
    }

    /**
     * This is the inverse of income2server. Any unknown code falls back to "$200,000+", so "200"
     * maps there. Each of the seven labels survives a round trip, label to code and back,
     * unchanged.
     */
    public static String server2income(String inc) {
        String incs="$200,000+";
        if (inc.equals("0-10")) incs="$0-$9000";
        else if (inc.equals("10-34")) incs="$10,000-$34,000";
        else if (inc.equals("35-64")) incs="$35,000-$64,000";
        else if (inc.equals("65-99")) incs="$65,000-$99,000";
        else if (inc.equals("100-149")) incs="$100,000-$149,000";
        else if (inc.equals("150-199")) incs="$150,000-$199,000";

        return incs;
    }
	
}
