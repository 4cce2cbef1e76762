/*
 * Uploads a new photo with a caption and an album choice. The caller hands over the bitmap through
 * setBitmap, and the bitmap is kept in the saved state so a recreated instance still shows it. The
 * spinner lists album names from DataVault; Upload starts UploadPhotoTask, which reads the inputs,
 * sends them off the UI thread and reports success or failure. Cancel pops the back stack at once,
 * and after success the confirmation dialog's OK pops it through okDismissed.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.Bitmap;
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

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.net.YouShootCreateTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPhotoUploadFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener
{
	private Bitmap bm;
	private ImageView photoView=null;
	private EditText caption;
	private Spinner spinner=null;
	private Button cancelButton=null;
	private Button uploadButton=null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// The bitmap is restored from the key written in onSaveInstanceState.
			bm = savedInstanceState.getParcelable("bitmap");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_myphoto_options, container, false);
		photoView=(ImageView) v.findViewById(R.id.image);
		// Without a bitmap the image view is left empty.
		if (bm != null)
			photoView.setImageBitmap(bm);
		caption = (EditText) v.findViewById(R.id.caption);
		spinner = (Spinner) v.findViewById(R.id.category);
		if (spinner != null)
		{
			List<String> sl = new ArrayList<String>();
			// Album names appear in the order DataVault returns them; an empty album list gives an
			// empty spinner.
			List<YouShootAlbum> l = DataVault.getYouShootAlbumList();
			Iterator<YouShootAlbum> it = l.iterator();
			while (it.hasNext())
			{
				YouShootAlbum ys=it.next();
				sl.add(ys.getName());
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sl);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		}
		uploadButton=(Button) v.findViewById(R.id.upload_button);
		if (uploadButton != null)
		{
			uploadButton.setText(DataVault.translateString("Upload"));
			uploadButton.setOnClickListener(this);
		}
		
		cancelButton=(Button) v.findViewById(R.id.cancel_button);
		if (cancelButton != null)
		{
			cancelButton.setText(DataVault.translateString("Cancel"));
			cancelButton.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The whole bitmap goes into the saved state as a Parcelable.
		savedInstanceState.putParcelable("bitmap", bm);
	}

	public Bitmap getBitmap()
	{
		return bm;
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		this.bm=bitmap;
	}

	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			Utils.hide_keyboard(this.getActivity());
			getFragmentManager().popBackStackImmediate();
		}
		else if (v == uploadButton)
			new UploadPhotoTask().execute();
	}

	/**
	 * Creates the photo on the server, with a progress dialog shown while the request runs.
	 */
	public class UploadPhotoTask extends AsyncTask<Void, Void, Void>
	{
		private YouShootCreateTask mTask;
		private SimpleProgressDialog progress;
		
		public UploadPhotoTask()
		{
			// An empty album name is sent when nothing is selected, for example when there are no
			// albums.
			String s="";
			if (spinner.getSelectedItem()!=null)
				s=spinner.getSelectedItem().toString();
			mTask=new YouShootCreateTask(s,caption.getText().toString(),bm); 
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
			// After a turn of the phone the old screen's window, and this dialog with it, is gone.
			if (getActivity() != null)
				progress.dismiss();
			// The result dialogs use the main activity rather than getActivity.
			if (mTask.getSuccess())
				uploadComplete();
			else
				DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", MainActivity.TheMainActivity);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is tied to the main activity rather than to this fragment.
			progress=new SimpleProgressDialog(MainActivity.TheMainActivity);
			progress.show();
		}		
	}
	

	private void uploadComplete()
	{
		Utils.hide_keyboard(this.getActivity());
		Utils.showOKDialog(MainActivity.TheMainActivity, DataVault.translateString("Photo Submitted!"), DataVault.translateString("Your photo has been submitted. All photos are approved by our staff before they go live."), this);
	}
	
	public void okDismissed()
	{
		// Pops through the main activity's manager, not through this fragment's
		// getFragmentManager.
		MainActivity.TheMainActivity.getSupportFragmentManager().popBackStackImmediate();
	}
}
