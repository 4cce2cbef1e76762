/*
 * Registers a new account. The user enters an email and a password twice, and the form is checked
 * locally. CreateNewAccountTask then runs on an AsyncTask background thread behind a progress
 * dialog. On the UI thread, finishRegistration saves the returned user to the default
 * SharedPreferences when it is valid, or clears any stored user otherwise, and tells MainActivity
 * the account changed in every case. Only the success dialog has a listener, so only success runs
 * okDismissed and leaves the screen.
 */
package com.lorsalix.android.queeryme.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener
{
	private static final String TAG = "RegisterFragment";
		
	private Button registerButton;
	/**
	 * Assigned in onCreate and used by finishRegistration to save or clear the stored user.
	 */
	private SharedPreferences prefs;
	private EditText usernameField;
	private EditText passwordField;
	private EditText verifyField;
	
	/**
	 * Lets the anonymous AsyncTask below reach this fragment's activity for its progress dialog.
	 */
	protected RegisterFragment mContext = this;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().getActionBar().setTitle(DataVault.translateString("Register"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_register, parent, false);
		
		registerButton = (Button)v.findViewById(R.id.register_button);
		registerButton.setText(DataVault.translateString("Register"));
		registerButton.setOnClickListener(this);

		TextView tv = (TextView) v.findViewById(R.id.messageText);
		if(tv!=null)
		{
			tv.setText(DataVault.translateString("Please provide your email and a password (twice)")+":");
		}

		usernameField = (EditText)v.findViewById(R.id.username);
		// These views are null-checked here, but onClick reads all three without checks, so the
		// layout must contain them.
		if(usernameField!=null)
		{
			usernameField.clearFocus();
			usernameField.setHint(DataVault.translateString("Email"));
		}
		
		passwordField = (EditText)v.findViewById(R.id.password);
		if(passwordField!=null)
		{
			passwordField.setHint(DataVault.translateString("Password"));
		}

		verifyField = (EditText)v.findViewById(R.id.verify);
		if(verifyField!=null)
		{
			verifyField.setHint(DataVault.translateString("Verify"));
		}
		
		return v;
	}
	
	
	@Override
	public void onClick(View v)
	{
		if(v == registerButton)
		{
			boolean valid=true;
			String email=usernameField.getText().toString();
			if(email.length()==0)
			{
				valid=false;
				usernameField.setError(DataVault.translateString("Please provide a valid email address."));
			}
            Pattern pattern = Pattern.compile("^.+@.+\\..+$");
            Matcher matcher = pattern.matcher(email);
            
            //check if pattern matches or not
            if (!matcher.matches())
            {
				valid=false;
				usernameField.setError(DataVault.translateString("Please provide a valid email address."));
            }

			String password=passwordField.getText().toString();
			if(password.length()==0)
			{
				passwordField.setError(DataVault.translateString("Please fill out the registration form entirely."));
				valid=false;
			}
			
			String verify = verifyField.getText().toString();
			if(verify.length()==0)
			{
				verifyField.setError(DataVault.translateString("Please fill out the registration form entirely."));
				valid=false;
			}
			
			// Two empty passwords count as equal, so the emptiness checks above are what reject
			// them.
			if(!verify.equals(password))
			{
				passwordField.setError(DataVault.translateString("Passwords do not match!"));
				verifyField.setError(DataVault.translateString("Passwords do not match!"));
				valid=false;
			}
			
			if(valid)
			{
				Log.e(TAG,"Registering...");
				register(email,password);
			}
		}
	}
	
	private void register(final String email, final String password)
	{
	    // onPreExecute shows the spinner on the UI thread. doInBackground calls the account task
	    // off the UI thread. onPostExecute returns to the UI thread to dismiss the spinner and
	    // report the outcome.
	    AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>()
	    {
	        private ProgressDialog progressDialog;
	        // Built by the instance initializer when the AsyncTask object is created, on the
	        // calling thread, with the email, password, app ID and XML version.
	        CreateNewAccountTask createTask;
	        PrideUser mResult;
	        
	        { createTask = new CreateNewAccountTask(email,password,Common.APPLICATION_ID,Common.XML_VERSION);}
	
	        @Override
	        protected Void doInBackground(Void... params)
	        {
	            try
	            {
	                // Any exception is turned into a null result, which finishRegistration reports
	                // as a likely offline device.
	                mResult = createTask.call();
	            }
	            catch(Exception e)
	            {
	                Log.e(getClass().getName(),"Error logging", e);
	                mResult=null;
	            }
	
	            return null;
	        }
	
	        @Override
	        protected void onPreExecute() 
	        {
	            progressDialog = ProgressDialog.show(mContext.getActivity(), 
	                							DataVault.translateString("Registration"),
	                							DataVault.translateString("Attempting to register you..."),
	                							true);
	        }
	
	        @Override 
	        protected void onPostExecute(Void result)
	        {
	            super.onPostExecute(result);

            // Dismissed before finishRegistration so the spinner is gone before a result dialog
            // opens.
            progressDialog.dismiss();
            
            finishRegistration(mResult);
	        }
	        
	    };
	
	    loginTask.execute();
	}

	private void finishRegistration(PrideUser result)
	{
		// There are three outcomes. A valid user is saved. A null result shows the offline
		// message. An invalid user whose error equals "exists" gets the already-registered
		// message, and any other error gets a generic one.
		if(result!=null && result.valid)
		{
			// A fresh Editor from prefs is handed over; saving and committing are left to
			// saveUserToSettings.
			result.saveUserToSettings(prefs.edit());

			sendAccountChangedBroadcast();
			Utils.showOKDialog(getActivity(), "Registration Successful", "You are now registered.",this);
		}
		else
		{
			if(result==null)
			{
				PrideUser.clearUserFromSettings(prefs.edit());

				sendAccountChangedBroadcast();
				Utils.showOKDialog(getActivity(), "Registration Error", "Unable to register you... your device may be offline.",null);
			}
			else
			{
				PrideUser.clearUserFromSettings(prefs.edit());
				sendAccountChangedBroadcast();
				if(result.error.equals("exists"))
				{
					Utils.showOKDialog(getActivity(), "Registration Error", "The email you provided has already been registered. Please log in or try another email address for registration.",null);
				}
				else
				{
					Utils.showOKDialog(getActivity(), "Registration Error", "Registration Error",null);
				}
			}
		}
	}
	
	//=======================================================================================
	public void sendAccountChangedBroadcast()
	{
		// Relies on the static MainActivity instance having been set.
		MainActivity.TheMainActivity.accountChanged();
	}
	@Override
	public void okDismissed() 
	{
		Utils.hide_keyboard(getActivity());
		// Two pops, applied at once by executePendingTransactions, remove this screen and the
		// entry beneath it.
		getFragmentManager().popBackStack();
		getFragmentManager().popBackStack();
		getFragmentManager().executePendingTransactions();
	}
}
