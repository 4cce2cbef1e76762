/*
 * Logs a user in by posting either credentials, or a Facebook or Google ID with an empty password,
 * to the login script, then turns the XML reply into a PrideUser profile. A constructor builds the
 * URL and creates the result with its account set to the email. The ID setters take effect only if
 * called before call(), which sends every parameter, blocks on the connection and lets the nested
 * handler copy each recognised element into the result. Network and parse exceptions leave call()
 * and reach the caller.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;
import android.util.Xml;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.xml.XMLElementHandler;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.xml.sax.SAXException;

public class LoginTask implements Callable<PrideUser> {

	private static final String script = "login.php";

	private String mEmail;
	private String mPassword;

	protected String xmlVersion;
	protected Integer appID;

	protected String TAG = "LoginTask";

	protected boolean success;
	private String loginURL;

	/**
	 * These three default to empty strings, so a password login still sends fbID and googleID,
	 * each with an empty value.
	 */
	private String facebookID = "";
	private String googleID = "";
	private String mName = "";
	
	PrideUser result;

	/**
	 * Used for social logins: the app ID and XML version come from Common and the password stays
	 * empty, so the caller sets a Facebook or Google ID before call().
	 */
	public LoginTask(String email, String name) {
		this.appID = Common.APPLICATION_ID;
		this.xmlVersion = Common.XML_VERSION;

		this.loginURL = Common.APPS_URL + script;
		
		mEmail = email;
		mPassword = "";
		mName = name;
		result = new PrideUser();
		result.account = email;
	}
	
	public LoginTask(String email, String password, Integer APPLICATION_ID, String XML_VERSION) {
		this.loginURL = Common.APPS_URL + script;

		this.appID = APPLICATION_ID;
		this.xmlVersion = XML_VERSION;

		mEmail = email;
		mPassword = password;
		result = new PrideUser();
		result.account = email;
	}

	/**
	 * Like the two-argument form, but takes the Facebook ID directly, along with an explicit app
	 * ID and XML version.
	 */
	public LoginTask(String email, String fbid, String name, Integer APPLICATION_ID, String XML_VERSION) {
		this.loginURL = Common.APPS_URL + script;

		this.appID = APPLICATION_ID;
		this.xmlVersion = XML_VERSION;

		mEmail = email;
		mPassword = "";
		mName = name;
		facebookID = fbid;
		result = new PrideUser();
		result.account = email;
	}

	@Override
	public PrideUser call() throws Exception {
		
		Map<String, String> loginParam = new HashMap<String, String>();
		loginParam.put("appID", String.valueOf(appID));
		loginParam.put("username", mEmail);
		loginParam.put("password", mPassword);
		loginParam.put("fbID", facebookID);
		loginParam.put("googleID", googleID);
		
		Log.e("LOGIN", "Login with URL " + this.loginURL);
		URLConnection u = new URL(this.loginURL).openConnection();
		// A read that stalls for 60 000 ms throws out of call().
		u.setReadTimeout(60000);
		// The parameters, the password among them, go in the request body, not the URL.
		u.setDoOutput(true);
		OutputStream out = u.getOutputStream();
		out.write(HTTPUtils.buildPostData(loginParam).getBytes("UTF-8"));
		out.close();

		ResultHandler handler = new ResultHandler();
		Xml.parse(u.getInputStream(), Xml.Encoding.UTF_8, handler);

		return result;
	}
	
	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public String getGoogleID() {
		return googleID;
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	private class ResultHandler extends XMLElementHandler {

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Element names are compared ignoring case. Fields whose element is absent from the
			// reply keep the values the new PrideUser gave them, and user_beta is true only for
			// the exact text "1".
			XMLElement element = mStack.peek();
			if (element.mName.equalsIgnoreCase("login_result")) {
				result.valid = false;
				// Only the text "success", in any case, marks the login valid; any other text
				// leaves it false.
				if (element.getText().equalsIgnoreCase("success")) {
					result.valid = true;
				}
			} else if (element.mName.equalsIgnoreCase("user_id")) {
				String value = element.getText().trim();
				// A blank user_id leaves ID unset; a non-numeric one throws NumberFormatException
				// out of the parse.
				if (value != null && !value.equals(""))
					result.ID = Long.parseLong(value);
			} else if (element.mName.equalsIgnoreCase("user_handle"))
				result.handle = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_firstname"))
				result.firstName = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_lastname"))
				result.lastName = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_sex"))
				result.sex = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_age"))
				result.age = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_sexuality"))
				result.sexuality = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_income"))
				result.income = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_ethnicity"))
				result.ethnicity = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_education"))
				result.education = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_marriage_status"))
				result.marriageStatus = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_address1"))
				result.address1 = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_address2"))
				result.address2 = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_city"))
				result.city = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_region"))
				result.region = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_postalcode"))
				result.postalCode = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_phone"))
				result.phone = element.getText().trim();
			else if (element.mName.equalsIgnoreCase("user_beta"))
				result.betaTester = element.getText().equalsIgnoreCase("1");

			// The base handler gets the closing tag only after this override has read the element
			// from the top of mStack.
			super.endElement(uri, localName, qName);
		}

	}
}
