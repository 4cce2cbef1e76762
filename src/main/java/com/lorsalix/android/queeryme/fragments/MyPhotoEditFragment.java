/*
 * Edits the caption and status of an already uploaded photo. The caller sets photoID, caption and
 * status through the setters before the view is built, and the three are saved and restored when
 * the fragment is recreated. The view loads the photo by id, fills the caption box and offers the
 * status changes allowed from the current status. Done starts EditPhotoTask, which sends the
 * update off the UI thread; a success dialog then calls okDismissed to leave the screen, while
 * Cancel leaves at once.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.net.YouShootUpdateTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoEditFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener
{
	private int photoID=-1;
	private String caption;
	private String status;
	private ImageView photoView=null;
	private EditText captionEdit;
	private Spinner spinner=null;
	private Button cancelButton=null;
	private Button uploadButton=null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated instance has not had its setters called, so the values come back from the
		// saved bundle.
		if (savedInstanceState != null)
		{
			status=savedInstanceState.getString("status");
			photoID=savedInstanceState.getInt("photoID");
			caption=savedInstanceState.getString("caption");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_myphoto_options, container, false);
		photoView=(ImageView) v.findViewById(R.id.image);
		captionEdit = (EditText) v.findViewById(R.id.caption);
		// Only the starting text comes from the field; the submitted caption is read from the box
		// itself.
		captionEdit.setText(caption);
		TextView tv = (TextView) v.findViewById(R.id.category_label);
		if (tv != null)
			tv.setText(DataVault.translateString("Status:"));
		spinner = (Spinner) v.findViewById(R.id.category);
		if (spinner != null)
		{
			List<String> sl = new ArrayList<String>();
			// status must be set before this runs. The current status is added first so the
			// spinner starts on it; "Active" and "Inactive" each offer the other as the
			// alternative, "Pending" offers nothing else, and any other value leaves the list
			// empty.
			if (status.equals("Pending"))
			{
				sl.add("Pending");
			}
			else if (status.equals("Active"))
			{
				sl.add("Active");
				sl.add("Inactive");
			}
			else if (status.equals("Inactive"))
			{
				sl.add("Inactive");
				sl.add("Active");				
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sl);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
		uploadButton=(Button) v.findViewById(R.id.upload_button);
		if (uploadButton != null)
		{
			uploadButton.setText(DataVault.translateString("Done"));
			uploadButton.setOnClickListener(this);
		}
		
		cancelButton=(Button) v.findViewById(R.id.cancel_button);
		if (cancelButton != null)
		{
			cancelButton.setText(DataVault.translateString("Cancel"));
			cancelButton.setOnClickListener(this);
		}
		// The image address combines Common.XML_VERSION, the photo id and a width limit of 600.
		String url="http://www.appvendor.example/apps/"+Common.XML_VERSION+"/images_myphotofull.php?id="+photoID+"&maxwidth=600";
		Glide.with(getActivity()).load(url).into(photoView);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// These three keys must match the ones read back in onCreate.
		savedInstanceState.putString("status", status);
		savedInstanceState.putString("caption", caption);
		savedInstanceState.putInt("photoID", photoID);
	}


	public void onClick(View v)
	{
		// Buttons are matched by identity against the references stored in onCreateView.
		if (v == cancelButton)
		{
			Utils.hide_keyboard(this.getActivity());
			getFragmentManager().popBackStackImmediate();
		}
		else if (v == uploadButton)
			new EditPhotoTask().execute();
	}

	/**
	 * Sends the edited caption and status, showing a progress dialog for the duration of the
	 * request.
	 */
	public class EditPhotoTask extends AsyncTask<Void, Void, Void>
	{
		private YouShootUpdateTask mTask;
		private SimpleProgressDialog progress;
		
		public EditPhotoTask()
		{
			// Input is read in the constructor, on the UI thread, so doInBackground never touches
			// the views.
			mTask=new YouShootUpdateTask(photoID,captionEdit.getText().toString(),spinner.getSelectedItem().toString()); 
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			mTask.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The progress dialog is closed before either the success or the error dialog appears.
			progress.dismiss();
			if (mTask.getSuccess())
				uploadComplete();
			else
				DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", MainActivity.TheMainActivity);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress=new SimpleProgressDialog(MainActivity.TheMainActivity);
			progress.show();
		}		
	}

	public int getPhotoID()
	{
		return photoID;
	}

	/**
	 * Must be called before the view is created, since onCreateView builds the image address from
	 * it.
	 */
	public void setPhotoID(int photoID)
	{
		this.photoID=photoID;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption=caption;
	}

	public String getStatus()
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status=status;
	}
	

	/**
	 * Passing this as the listener makes the dialog's OK call okDismissed.
	 */
	private void uploadComplete()
	{
		Utils.hide_keyboard(this.getActivity());
		Utils.showOKDialog(getActivity(), DataVault.translateString("Photo Submitted!"), DataVault.translateString("Your changes have been submitted."),this);
	}
	
	/**
	 * Leaves the edit screen only after the user acknowledges the success dialog.
	 */
	public void okDismissed()
	{
		getFragmentManager().popBackStackImmediate();		
	}
}
