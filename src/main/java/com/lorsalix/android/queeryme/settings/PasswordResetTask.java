/*
 * Changes a password by POSTing form-encoded app ID, email, old password and new password to the
 * change_password address, then SAX-parses the XML reply. ResultHandler sets success from a
 * change_result element and errorMessage from an error element. Callers read the getters after run
 * returns. Any exception is only logged and leaves success false.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;
import android.util.Xml;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.xml.XMLElementHandler;

import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class PasswordResetTask implements Runnable
{
	private static final String TAG ="PasswordResetTask";
	
	/**
	 * This constant is named URL, which hides java.net.URL, so the class is written out in full
	 * below.
	 */
	public static final String URL =Common.APPS_URL+"change_password.php";
	
	private boolean success= false;
	private String  errorMessage = "";
	private String email;
	private String oldPassword;
	private String newPassword;

	public PasswordResetTask(String email, String old_password, String new_password)
	{
		this.email = email;
		this.oldPassword = old_password;
		this.newPassword = new_password;
		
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
			params.put("old_password", oldPassword);
			params.put("new_password", newPassword);
			
			String postData = HTTPUtils.buildPostData(params);
			// The request body carries the passwords, so only the base address is logged
			Log.e(TAG, "URL:"+URL);

			java.net.URL uri = new java.net.URL(URL);
			URLConnection u  = uri.openConnection();
			u.setReadTimeout(60000);
			// Must be set before getOutputStream. On an HTTP connection it also turns the request
			// into a POST.
			u.setDoOutput(true);
			u.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = u.getOutputStream();
			// The finally block closes the stream even when writing fails. The exception still
			// reaches the outer catch, so the reply is never parsed.
			try
			{
				out.write(postData.getBytes("UTF-8"));
				out.flush();
			}
			finally
			{
				out.close();
			}
			
            ResultHandler handler = new ResultHandler();
            // Reading the input stream after the body is written sends the request and waits for
            // the reply.
            Xml.parse( u.getInputStream(),Xml.Encoding.UTF_8, handler );
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception requesting password change",e);
		}
	}
	
	private class ResultHandler extends XMLElementHandler
	{
		@Override
		public void endElement( String uri, String localName, String qName ) throws SAXException
		{
			// The closing element is read from the top of mStack before the superclass handles the
			// end event. The match is case-insensitive, and any text other than "success" sets
			// success back to false.
			XMLElement element = mStack.peek();
			if(element.mName.equalsIgnoreCase("change_result"))
			{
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
