/*
 * Changes the account password for the email passed in the fragment arguments, usually from the
 * recovery screen. The user enters the old password or emailed passcode plus the new password
 * twice. After local checks, all four values go to the change_password endpoint through a
 * LoadJSONTask. dataReceived shows the server's "msg" text in an OK dialog, and dismissing that
 * dialog pops two back-stack entries to leave both password screens.
 */
package com.lorsalix.android.queeryme.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordResetFragment extends Fragment implements View.OnClickListener,
				Utils.OKDialogListener, LoadJSONTask.JSONNotifier
{
	private static final String TAG ="PasswordResetFragment";
	
	private Button submitButton;
	private EditText oldField;
	private EditText passwordField;
	private EditText verifyField;
	private String email;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle, or this line throws; a missing
		// "email" key gives null, which is sent unchanged.
		email=getArguments().getString("email");	
		String title = DataVault.translateString("Change Password");
        // A failure to set the title is only logged, so the screen still opens.
        try {
            getActivity().getActionBar().setTitle(title);
        }catch(Exception e) {Log.e(TAG,"",e);}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_password_reset, parent, false);
		
		TextView tv = (TextView) v.findViewById(R.id.messageText);
		if(tv!=null)
		{
			tv.setText(DataVault.translateString("Please provide your existing password (or passcode) and a new password (twice):"));
		}
		
		submitButton = (Button)v.findViewById(R.id.change_button);
		submitButton.setText(DataVault.translateString("Change").toUpperCase());
		submitButton.setOnClickListener(this);
		
		oldField = (EditText)v.findViewById(R.id.old_password);
		oldField.setHint(DataVault.translateString("Old Password"));
		
		passwordField = (EditText)v.findViewById(R.id.password);
		passwordField.setHint(DataVault.translateString("New Password"));

		verifyField = (EditText)v.findViewById(R.id.verify);
		verifyField.setHint(DataVault.translateString("Verify"));
		
		return v;
	}
	
	
	@Override
	public void onClick(View v)
	{
		if(v == submitButton)
		{
			boolean valid = true;
			
			// All checks run without early exit, so every faulty field shows its error at once.
			String old = oldField.getText().toString();
			if(old.length()==0)
			{
				oldField.setError(DataVault.translateString("Please fill out the entire form."));
				valid = false;
			}
			
			String password = passwordField.getText().toString();
			if(password.length()==0)
			{
				passwordField.setError(DataVault.translateString("Please fill out the entire form."));
				valid=false;
			}
			String verify =verifyField.getText().toString();
			if(verify.length()==0)
			{
				verifyField.setError(DataVault.translateString("Please fill out the entire form."));
				valid=false;
			}
			// Runs even after the emptiness checks. Two empty fields count as matching; "abc"
			// against "" replaces the verify field's "fill out" error with the mismatch message.
			if(!verify.equals(password))
			{
				passwordField.setError(DataVault.translateString("Passwords do not match!"));
				verifyField.setError(DataVault.translateString("Passwords do not match!"));
				valid=false;
			}
			if(valid)
			{
				Log.e(TAG, "Requesting password reset...");
				Map<String,String> params = new HashMap<String,String>();
				params.put("appID", ""+Common.APPLICATION_ID);
				params.put("email", email);
				params.put("old_password", old);
				params.put("new_password", password);
				String url = Common.APPS_URL+"change_password.php";
			    LoadJSONTask task=new LoadJSONTask("change_password", url, params,this);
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
			boolean errorExists = JSONError.handleGenericError(getContext(),file);
			if(!errorExists)
			{
				// A reply without a "msg" key throws JSONException, which the catch below only
				// logs, so no dialog appears.
				Utils.showOKDialog(getActivity(), "Done", file.getString("msg"), this);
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
		// The first pop removes this screen's entry, and the second removes the one beneath it,
		// which is the recovery screen when reached from there. executePendingTransactions applies
		// both pops immediately.
		getFragmentManager().popBackStack();
		getFragmentManager().popBackStack();
		getFragmentManager().executePendingTransactions();
	}
}
