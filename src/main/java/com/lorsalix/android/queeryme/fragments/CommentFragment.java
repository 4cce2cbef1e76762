/*
 * Collects a comment for a story and uploads it in the background. onCreate takes "story_id" from
 * optional arguments, and onCreateView focuses the text field and asks for the soft keyboard. Save
 * with empty text, or Cancel, only hides the keyboard and pops the back stack. Save with text
 * starts PostCommentTask, which shows a progress dialog and runs CommentUploadTask off the UI
 * thread. On success it thanks the user and leaves; otherwise it shows an error dialog and keeps
 * the text.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.CommentUploadTask;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

public class CommentFragment extends MetaFragment implements View.OnClickListener
{

	private Database mDb;
	
	private Activity mParent;
	
	private EditText mEditField;
	private String mStoryId;
	
	private CommentFragment mContext = this;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mParent = getActivity();
		
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		Bundle b = getArguments();
		if (b != null)
		{
			// Without arguments, mStoryId stays null and is still passed to the upload.
			mStoryId = getArguments().getString("story_id");
		}

		setTitle(DataVault.translateString("Sound off!"));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_comment, parent, false);


		mEditField = (EditText)v.findViewById(R.id.editText);
		// focus the input field and show the soft keyboard
		mEditField.requestFocus();
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when the window takes focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		TextView tv = (TextView)v.findViewById(R.id.topText);

		tv.setText(DataVault.translateString("Enter your comment for this story below:"));
		
		Button mSaveButton = (Button)v.findViewById(R.id.saveButton);	
		mSaveButton.setText(DataVault.translateString("Save"));
		mSaveButton.setOnClickListener(this);
		
		Button mCancelButton = (Button)v.findViewById(R.id.cancelButton);
		mCancelButton.setText(DataVault.translateString("Cancel"));
		mCancelButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	    
	    
	  }

	  @Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.saveButton)
		{
			// Empty text is not uploaded; Save then behaves like Cancel.
			if (mEditField.getText().toString().length() == 0) {
				Utils.hide_keyboard(mParent);
				getFragmentManager().popBackStackImmediate();
			} else {
				new PostCommentTask(mEditField.getText().toString()).execute();
			}
		} else if (v.getId() == R.id.cancelButton)
		{
			Utils.hide_keyboard(getActivity());
			getFragmentManager().popBackStackImmediate();
		}
	}

	  
	  private void commentSubmitted()
	  {
			Toast toast = Toast.makeText(mParent, DataVault.translateString(
					"Thanks for commenting on this story. Your comment has been " +
							"submitted to our editorial team for approval and publishing."), Toast.LENGTH_LONG);
			toast.show();

			Utils.hide_keyboard(mParent);
			// Leaves the screen right after queueing the toast; the long toast stays visible after
			// the fragment is popped.
			getFragmentManager().popBackStackImmediate();
	  }



	public class PostCommentTask extends AsyncTask<Void, Void, Void> 
	{
		private SimpleProgressDialog progress;
		private CommentUploadTask mCommentUploadTask;

	    /**
	     * The task is built on the UI thread. The user id comes from the "EdgeAccountUserId"
	     * preference (-1 when absent), and the text is unescaped before upload.
	     */
	    public PostCommentTask(String body)
	    {
	    	// prepare the comment upload for the news server
			long userid = PreferenceManager.getDefaultSharedPreferences(mParent).getLong("EdgeAccountUserId", -1);
	    	mCommentUploadTask = new CommentUploadTask(mStoryId,""+userid, Utils.unescapeEdgeHTML(body));
	    }

		@Override
		protected Void doInBackground(Void... params)
		{

        	// The upload runs synchronously on the background thread; onPostExecute reads its
        	// outcome through getSuccess.
        	mCommentUploadTask.run();

			return (null);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		    // progress is set in onPreExecute, which runs before doInBackground, so it is present
		    // here.
		    progress.dismiss();
		    
		    if (mCommentUploadTask.getSuccess())
		    {	// success
		    	commentSubmitted();
		    	
		    } else {
		    	// alert user
				DialogHelper.showErrorDialog(
						"Error! Check your internet connection and try again.",
						mParent);
		    }
			
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
	        
		    progress = new SimpleProgressDialog(mParent);
		    progress.show();
		}
	}
}
