/*
 * Registers a new account by posting the email, password and application ID as a form body to the
 * register script, then reading the XML reply into a PrideUser. The constructor builds the URL,
 * which embeds the XML version, and creates the result with its account already set to the email.
 * call() blocks on the network while the nested handler fills in valid, error and ID as each
 * element closes, then returns that same object.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Xml;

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

public class CreateNewAccountTask implements Callable<PrideUser> {

	private String mEmail;
	private String mPassword;
	
	protected String xmlVersion;
	protected Integer appID;

	protected String TAG = "LoginTask";

	private String registerURL;
	
	private PrideUser result;

	public CreateNewAccountTask(String email, String password, Integer APPLICATION_ID, String XML_VERSION) {
		registerURL = "https://www.app-host.example/apps/" + XML_VERSION + "/register.php?";

		this.appID = APPLICATION_ID;
		this.xmlVersion = XML_VERSION;

		mEmail = email;
		mPassword = password;
		// Created here rather than in call(), so calling call() again overwrites and returns the
		// same object.
		result = new PrideUser();
		result.account = email;
	}

	@Override
	public PrideUser call() throws Exception {
		
		Map<String, String> createParam = new HashMap<String, String>();
		createParam.put("appID", String.valueOf(appID));
		createParam.put("username", mEmail);
		createParam.put("password", mPassword);
		
		URLConnection u = new URL(this.registerURL).openConnection();
		// A read that stalls for 60 000 ms throws out of call().
		u.setReadTimeout(60000);
		// The parameters, the password among them, go in the request body, not the URL.
		u.setDoOutput(true);
		OutputStream out = u.getOutputStream();
		out.write(HTTPUtils.buildPostData(createParam).getBytes("UTF-8"));
		out.close();

		ResultHandler handler = new ResultHandler();
		Xml.parse(u.getInputStream(), Xml.Encoding.UTF_8, handler);

		return result;
	}

	private class ResultHandler extends XMLElementHandler {

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			XMLElement element = mStack.peek();
			// Any reply text other than "added", compared ignoring case, counts as a failure and
			// is kept as the error message; a reply of "exists" gives valid false and error
			// "exists".
			if (element.mName.equalsIgnoreCase("registration_result")) {
				result.valid = false;
				if (element.getText().equalsIgnoreCase("added")) {
					result.valid = true;
				} else {
					result.valid = false;
					result.error = element.getText();
				}
			} else if (element.mName.equalsIgnoreCase("user_id")) {
				String value = element.getText().trim();
				// A blank id leaves ID unset; a non-numeric one makes Long.parseLong throw
				// NumberFormatException, which stops the parse and leaves call().
				if (value != null && !value.equals(""))
					result.ID = Long.parseLong(element.getText());
			} 
			super.endElement(uri, localName, qName);
		}

	}
}
