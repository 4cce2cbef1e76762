/*
 * Shows a form that asks for an email address, checks it on the device, and sends it with the app
 * ID to the recover_password endpoint through a LoadJSONTask. The JSON reply arrives in
 * dataReceived. If JSONError reports no error, an OK dialog tells the user to fetch the emailed
 * passcode. Dismissing that dialog triggers okDismissed, which replaces the content frame with
 * PasswordResetFragment and passes it the same email, so onClick must have stored the email before
 * the reply comes back.
 */
package com.lorsalix.android.queeryme.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordRecoveryFragment extends Fragment implements View.OnClickListener,
		Utils.OKDialogListener, LoadJSONTask.JSONNotifier
{
	private static final String TAG="PasswordRecoveryFrag";
	
	private Button submitButton;
	private EditText emailField;
	/**
	 * Set on each submit and read again in okDismissed to hand the address to the reset screen.
	 */
	private String email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		String title = DataVault.translateString("Forgot Password");
		getActivity().getActionBar().setTitle(title);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_password_recovery, parent, false);
		
		TextView tv = (TextView) v.findViewById(R.id.messageText);
		if(tv!=null)
		{
			tv.setText(DataVault.translateString("While we are unable to send you your existing password, we can help you re-set it. To proceed, simply enter your email address below; an email will be sent to that address with instructions."));
		}
		
		submitButton = (Button)v.findViewById(R.id.submit_button);
		submitButton.setText(DataVault.translateString("Submit").toUpperCase());
		submitButton.setOnClickListener(this);
		
		emailField = (EditText)v.findViewById(R.id.email);
		emailField.setHint(DataVault.translateString("Email"));
		emailField.setText("");
		
		return v;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == submitButton)
		{
			boolean valid = true;
			
			email = emailField.getText().toString();
			// Both checks always run and share one message; an empty string also fails the
			// pattern, so it just sets the same error twice.
			if(email.length()==0)
			{
				valid=false;
				emailField.setError(DataVault.translateString("Please provide a valid email address."));
			}

            Pattern pattern = Pattern.compile("^.+@.+\\..+$");
            Matcher matcher = pattern.matcher(email);
            
            //check if pattern matches or not
            if (!matcher.matches())
            {
				valid=false;
				emailField.setError(DataVault.translateString("Please provide a valid email address."));

            }
			
			if(valid)
			{
				Log.e(TAG, "Requesting password reset...");
				Map<String,String> params = new HashMap<String,String>();
				params.put("appID", ""+Common.APPLICATION_ID);
				params.put("email", email);
				String url = Common.APPS_URL+"recover_password.php";
			    // This fragment is passed as the JSONNotifier, so the server reply is delivered to
			    // dataReceived below.
			    LoadJSONTask task=new LoadJSONTask("recover_password", url, params,this);
			    task.execute();
			}
		}
	}

	@Override
	public void dataReceived(String connectionType, JSONObject file)
	{
		Log.e(TAG, "Got the data for change password");
		try
		{
			// A true result means the reply carried an error. Any exception here, including a null
			// reply, is only logged, and no dialog is shown.
			boolean errorExists = JSONError.handleGenericError(getContext(),file);
			
			if(!errorExists)
			{
				// Passing this as the listener makes dismissal of the dialog call okDismissed,
				// which moves on to the reset screen.
				Utils.showOKDialog(getActivity(), "Done", "An email has been sent. Please switch to your email app and " +
						"copy the passcode you received and then return here and press 'OK'", this);
			}
		}catch(Exception e)
		{
			Log.e(TAG, "Exception reading JSON data:"+e.getMessage());
		}
		
	}

	@Override
	public void okDismissed()
	{
		Utils.hide_keyboard(getActivity());
		// Navigates through the static MainActivity instance's fragment manager. The "reset"
		// back-stack entry lets PasswordResetFragment pop back past this screen.
		FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
		final PasswordResetFragment fragment=new PasswordResetFragment();
		Bundle args = new Bundle();
		args.putString("title", DataVault.translateString("Reset Password"));
		args.putString("email", email);
		fragment.setArguments(args);
		fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("reset").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
}
