/*
 * Requests a password-recovery email by sending the app ID and email as a query string to the
 * recover_password address, then SAX-parses the XML reply. ResultHandler sets success from a
 * recovery_result element and errorMessage from an error element. Callers read the getters after
 * run returns. Any failure is only logged, which leaves success false.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;
import android.util.Xml;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.xml.XMLElementHandler;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class PasswordRecoveryTask implements Runnable
{
	private static final String TAG = "PasswordRecoveryTask";
	
	public static final String RECOVERY_URL=Common.APPS_URL+"recover_password.php";
	
	private boolean success= false;
	private String errorMessage = "";

	private String email;
	
	public PasswordRecoveryTask(String email)
	{
		this.email = email;
	}

    public  boolean getSuccess(){return success;}
    public  String getErrorMessage(){return errorMessage;}
	@Override
	public void run()
	{
		try
		{
			Map<String,String> params = new HashMap<String,String>();
			params.put("appID", String.valueOf(Common.APPLICATION_ID));
			params.put("email", email);

			String url = RECOVERY_URL+"?"+HTTPUtils.buildPostData(params);
			Log.e(TAG, "URL:"+url);

			URL uri = new URL(url);
			URLConnection u  = uri.openConnection();
			// 60-second read timeout; the connect timeout keeps its default.
			u.setReadTimeout(60000);
			
            ResultHandler handler = new ResultHandler();
            Xml.parse( u.getInputStream(),Xml.Encoding.UTF_8, handler );
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception requesting password recovery",e);
		}
	}
	
	private class ResultHandler extends XMLElementHandler
	{
		@Override
		public void endElement( String uri, String localName, String qName ) throws SAXException
		{
			// The element on top of mStack is inspected as the one now closing, before the
			// superclass handles the end event.
			XMLElement element = mStack.peek();
			if(element.mName.equalsIgnoreCase("recovery_result"))
			{
				// Case-insensitive match, so "SUCCESS" also counts. Any other text resets success
				// to false, and a later recovery_result overrides an earlier one.
				success=false;
				if(element.getText().equalsIgnoreCase("success"))
					success=true;
			}
			else if(element.mName.equalsIgnoreCase("error"))
			{
				errorMessage=element.getText();
			}
			super.endElement(uri, localName, qName);
		}
	}
}
