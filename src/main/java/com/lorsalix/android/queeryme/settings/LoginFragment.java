/*
 * Shows the sign-in screen and logs the user in by email and password, through Facebook or through
 * Google, then stores or clears the account and tells the main activity. Each route ends in a
 * near-identical AsyncTask that shows a progress dialog, runs a LoginTask off the UI thread and
 * passes the PrideUser, or null, with an error text to finishLogin. Facebook goes through a hidden
 * LoginButton whose results arrive via the CallbackManager, then a Graph request for id, name and
 * email. Google goes through an activity result keyed by RC_SIGN_IN. The register and
 * forgot-password buttons swap in other fragments on the back stack.
 */
package com.lorsalix.android.queeryme.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener,
		FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {
	
	private final String TAG = "LoginFragment";
	
	/**
	 * Request code that onActivityResult uses to tell the Google sign-in result apart from results
	 * meant for the Facebook callback manager.
	 */
	private static int RC_SIGN_IN = 1;
	
	private SharedPreferences prefs;

	private Button loginButton, registerButton, forgotButton, facebookButton, googleButton;
	private EditText usernameField, passwordField;
	private CallbackManager callbackManager;
	/**
	 * Hidden Facebook button: the visible facebookButton forwards clicks to it, and its results
	 * reach this fragment through callbackManager.
	 */
	private LoginButton facebookHack;

	/**
	 * Lets the anonymous AsyncTasks below reach this fragment's activity when they show their
	 * progress dialogs.
	 */
	protected LoginFragment mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// A "title" argument is required; a fragment created without arguments fails here with a
		// NullPointerException.
		String title = this.getArguments().getString("title");
		this.getActivity().getActionBar().setTitle(title);

		// Initialized here, before onCreateView builds the Facebook LoginButton.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_login_new, container, false);

		loginButton = (Button) v.findViewById(R.id.sign_in_button);
		loginButton.setText(DataVault.translateString("Sign in").toUpperCase());
		loginButton.setOnClickListener(this);

		registerButton = (Button) v.findViewById(R.id.register_button);
		registerButton.setText(DataVault.translateString("Register"));
		registerButton.setOnClickListener(this);

		forgotButton = (Button) v.findViewById(R.id.forgot_password_button);
		forgotButton.setText(DataVault.translateString("Forgot Password"));
		forgotButton.setOnClickListener(this);

		facebookButton = (Button) v.findViewById(R.id.facebook_login);
		facebookButton.setText(DataVault.translateString("Sign in with Facebook"));
		facebookButton.setOnClickListener(this);

		googleButton = (Button) v.findViewById(R.id.google_login);
		googleButton.setText(DataVault.translateString("Sign in with Google"));
		googleButton.setOnClickListener(this);

		// The manager must exist before the callback is registered on it and before
		// onActivityResult passes results to it.
		callbackManager = CallbackManager.Factory.create();
		facebookHack = (LoginButton) v.findViewById(R.id.facebook_button);
		facebookHack.setFragment(this);
		facebookHack.setReadPermissions(Arrays.asList("public_profile, email"));
		facebookHack.registerCallback(callbackManager, this);

		TextView tv = (TextView) v.findViewById(R.id.messageText);
		// Each optional view is null-checked, so a layout that lacks it still inflates without
		// error.
		if (tv != null)
			tv.setText(DataVault.translateString("Sign in with your account on the Edge Network") + ":");

		tv = (TextView) v.findViewById(R.id.orText);
		if (tv != null)
			tv.setText(DataVault.translateString("or").toUpperCase());

		usernameField = (EditText) v.findViewById(R.id.username);
		if (usernameField != null) {
			usernameField.clearFocus();
			usernameField.setHint(DataVault.translateString("Email"));
		}

		passwordField = (EditText) v.findViewById(R.id.password);
		if (passwordField != null) {
			passwordField.setHint(DataVault.translateString("Password"));
		}

		return v;
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		Log.e(TAG, "Facebook login successful.");
		// The access token carries no profile data, so a Graph "me" request fetches id, name and
		// email, and its reply arrives in onCompleted.
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public void onCancel() {
		// A cancel leaves any stored account and the screen unchanged.
		Log.e(TAG, "Facebook login cancelled.");
	}

	@Override
	public void onError(FacebookException e) {
		Log.e(TAG, "Facebook login error.");
		// A failed Facebook login signs out any stored account and tells the main activity before
		// it reports the error.
		PrideUser.clearUserFromSettings(prefs.edit());
		this.sendAccountChangedBroadcast();
		Utils.showOKDialog(getActivity(), "Login Error", "Facebook login failed.", null);
	}

	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {
		// A reply missing id, name or email, or a null object, throws inside the try; the failure
		// is only logged and no dialog is shown.
		try {
			String fbid = object.getString("id");
			String name = object.getString("name");
			String email = object.getString("email");

			facebookLogin(fbid, name, email);
		} catch (Exception e) {
			Log.e(TAG, "Request for Facebook user information failed.");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// All three checks run, so both fields can show errors at once; an empty email fails
			// both the length check and the pattern.
			boolean valid = true;
			String email = usernameField.getText().toString();
			if (email.length() == 0) {
				valid = false;
				usernameField.setError(DataVault.translateString("Please provide a valid email address."));
			}
			Pattern pattern = Pattern.compile("^.+@.+\\..+$");
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				valid = false;
				usernameField.setError(DataVault.translateString("Please provide a valid email address."));
			}
			String password = passwordField.getText().toString();
			if (password.length() == 0) {
				passwordField.setError(DataVault.translateString("Please fill out the login form entirely."));
				valid = false;
			}

			if (valid) {
				login(email, password);
			}
		} else if (v == registerButton) {
			// Replaces the content frame and adds to the back stack, so Back returns to this
			// screen.
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();

			RegisterFragment fragment = new RegisterFragment();
			Bundle args = new Bundle();
			args.putString("title", DataVault.translateString("Register"));
			fragment.setArguments(args);
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("register")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		} else if (v==forgotButton) {
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();

			PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
			Bundle args = new Bundle();
			args.putString("title", DataVault.translateString("Recover Password"));
			fragment.setArguments(args);
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("recovery")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		} else if (v == facebookButton) {
			// Forwards to the hidden LoginButton so the SDK starts its login flow.
			facebookHack.performClick();
		} else if (v == googleButton) {
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(MainActivity.TheMainActivity.getGoogleAPIClient());
            // The result arrives in onActivityResult under RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
		}

		// Tested after the chain above and separately from it, against a second pair of fields
		// looked up by ID in this fragment's view; a click on any view this fragment listens to
		// reaches this check.
		if (v.getId() == R.id.signinButton) {
			boolean valid = true;
			EditText et = (EditText) this.getView().findViewById(R.id.signinEmail);
			String email = et.getText().toString();
			if (email.length() == 0) {
				valid = false;
				et.setError(DataVault.translateString("Please provide a valid email address."));
			}
			Pattern pattern = Pattern.compile("^.+@.+\\..+$");
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				valid = false;
				et.setError(DataVault.translateString("Please provide a valid email address."));
			}

			et = (EditText) this.getView().findViewById(R.id.signinPassword);
			String password = et.getText().toString();
			if (password.length() == 0) {
				et.setError(DataVault.translateString("Please fill out the login form entirely."));
				valid = false;
			}

			if (valid) {
				login(email, password);
			}
		}
	}

	/**
	 * Runs the email-and-password LoginTask in the background. The task object is built when the
	 * AsyncTask is created, and call() runs in doInBackground.
	 */
	private void login(final String email, final String password) {
		AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {

			PrideUser mResult;
			String error;
			private ProgressDialog progressDialog;

			LoginTask loginTask = new LoginTask(email, password, Integer.valueOf(Common.APPLICATION_ID),
					Common.XML_VERSION);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					mResult = loginTask.call();
					// Set even when the call returns normally, because finishLogin shows it only
					// if the user comes back invalid.
					error = "Incorrect email/password combination";
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					// On an exception mResult stays null, which finishLogin treats as a failure
					// and reports with this message.
					error = "Unable to log in... your device may be offline.";
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// An indeterminate dialog, shown on the UI thread before doInBackground starts and
				// dismissed in onPostExecute.
				progressDialog = ProgressDialog.show(mContext.getActivity(),
						DataVault.translateString("Login"),
						DataVault.translateString("Attempting to log you in..."), true);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishLogin(mResult, error);
			}

		};

		loginTask.execute();
	}

	/**
	 * Same flow as login, but the task carries the Facebook ID and name and sends an empty
	 * password.
	 */
	private void facebookLogin(final String fbid, final String name, final String email) {
		AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {

			PrideUser mResult;
			String error;
			private ProgressDialog progressDialog;

			LoginTask loginTask = new LoginTask(email, name);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					loginTask.setFacebookID(fbid);
					mResult = loginTask.call();
					error = "Incorrect email/password combination";
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					error = "Unable to log in... your device may be offline.";
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(mContext.getActivity(),
						DataVault.translateString("Login"),
						DataVault.translateString("Attempting to log you in..."), true);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishLogin(mResult, error);
			}

		};

		loginTask.execute();
	}
	
	/**
	 * Same flow as facebookLogin, with the Google account ID in place of the Facebook ID.
	 */
	private void googleLogin(final String id, final String name, final String email) {
		AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {

			PrideUser mResult;
			String error;
			private ProgressDialog progressDialog;

			LoginTask loginTask = new LoginTask(email, name);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					loginTask.setGoogleID(id);
					mResult = loginTask.call();
					error = "Incorrect email/password combination";
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					error = "Unable to log in... your device may be offline.";
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(mContext.getActivity(),
						DataVault.translateString("Login"),
						DataVault.translateString("Attempting to log you in..."), true);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishLogin(mResult, error);
			}

		};

		loginTask.execute();
	}

	/**
	 * Runs on the UI thread at the end of every login route. A valid result is saved, and closing
	 * the success dialog leaves this screen through okDismissed. A null or invalid result clears
	 * the stored account, shows the given error and keeps the screen.
	 */
	private void finishLogin(final PrideUser result, final String error) {
		if (result != null && result.valid) {
			result.saveUserToSettings(prefs.edit());

			this.sendAccountChangedBroadcast();

			Utils.showOKDialog(getActivity(), "Login Successful", "You are now signed in.", this);
		} else {
			PrideUser.clearUserFromSettings(prefs.edit());
			this.sendAccountChangedBroadcast();
			Utils.showOKDialog(getActivity(), "Login Error", error, null);
		}
	}

	@Override
	public void okDismissed() {
		Utils.hide_keyboard(getActivity());
		this.getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Notifies the main activity by a direct method call, not an Intent broadcast.
	 */
	public void sendAccountChangedBroadcast() {
		MainActivity.TheMainActivity.accountChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
	    if (requestCode == RC_SIGN_IN) {
	        // Google results go to handleGoogleSignInResult; every other request code is handed to
	        // the Facebook callback manager.
	        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
	        handleGoogleSignInResult(result);
	    } else {
	    	// pass on to Facebook
	    	callbackManager.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	private void handleGoogleSignInResult(GoogleSignInResult result) {
	    Log.d(TAG, "handleSignInResult:" + result.isSuccess());
	    // On success the account's ID, name and email start a server login, and an exception while
	    // reading them shows an error without clearing the stored account. On failure the error
	    // dialog is shown and the stored account is cleared.
	    if (result.isSuccess()) {
	        // Signed in with Google; log in to the server with the Google account.
	        GoogleSignInAccount acct = result.getSignInAccount();
	        try {
				String id = acct.getId();
				String name = acct.getDisplayName();
	            String email = acct.getEmail();
	            googleLogin(id, name, email);
			} catch (Exception e) {
				Utils.showOKDialog(getActivity(), "Login Error", "Google login failed.", null);
				Log.e(TAG, "Request for Google user information failed.");
			}	        
	    } else {
	    	Utils.showOKDialog(getActivity(), "Login Error", "Google login failed.", null);
	        PrideUser.clearUserFromSettings(prefs.edit());
	        this.sendAccountChangedBroadcast();
	    }
	}

}
