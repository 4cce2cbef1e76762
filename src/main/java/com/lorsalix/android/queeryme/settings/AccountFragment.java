/*
 * Profile editing screen. It fills handle and name fields from SharedPreferences and loads the
 * user's photo from the server when a user id is stored. Text edits set `changed`; a photo taken
 * with the camera or picked from the gallery sets both `changed` and `photoChanged`. Save copies
 * the fields into MainActivity.theUser and preferences, then SubmitProfileTask uploads the text
 * and, if needed, the displayed bitmap, and saveComplete reports the result and leaves the screen.
 * Sign out clears the stored user and tells the main activity, and dismissing the OK dialog pops
 * this fragment.
 */
package com.lorsalix.android.queeryme.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.cache.ImageCache;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.io.File;

public class AccountFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener, TextWatcher {

    private static final String TAG = "AccountFragment";
    protected AccountFragment mContext = this; // A shortcut to this fragment
    private Database mDb;
    private Button signoutButton;
    private Button saveButton;
    private SharedPreferences prefs;
    private EditText handle, firstName, lastName;
    private ImageView profileImage;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int SELECT_FILE = 7;
    private Uri outputFileUri;
    private boolean changed=false; // something has changed
    private boolean photoChanged=false; // photo was changed.


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDb = Database.getSingleton(getActivity().getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set title
        String title = DataVault.translateString("My Profile");

        getActivity().getActionBar().setTitle(title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account, parent, false);

        signoutButton = (Button)v.findViewById(R.id.signoutButton);
        signoutButton.setText(DataVault.translateString("Sign Out").toUpperCase());
        signoutButton.setOnClickListener(this);

        saveButton = (Button)v.findViewById(R.id.saveButton);
        saveButton.setText(DataVault.translateString("Save").toUpperCase());
        saveButton.setOnClickListener(this);

        profileImage = (ImageView)v.findViewById(R.id.icon);
        if (profileImage!=null) {
            profileImage.setOnClickListener(this);

            // 0 is the default when no user id is stored, so no photo is requested for a
            // signed-out user.
            long aid = prefs.getLong(AccountSettings.USERID, 0);
            if (aid!=0) {
                // The random parameter keeps a stale cached photo from being shown.
                Glide.with(MainActivity.TheMainActivity).load("http://www.profiles.example/display/viewimage_user_photo.php?id=" + aid+"&maxwidth=200&fu="+Math.random()).into(profileImage);
            }

        }


        handle = (EditText)v.findViewById(R.id.handle);
        handle.setHint(DataVault.translateString("Handle"));
        handle.setText(prefs.getString("userhandle",""));
        // Each watcher is added after setText, so pre-filling the fields from preferences does not
        // mark the profile as changed.
        handle.addTextChangedListener(this);


        firstName = (EditText)v.findViewById(R.id.fname);
        firstName.setHint(DataVault.translateString("First Name"));
        firstName.setText(prefs.getString("userfirstname",""));
        firstName.addTextChangedListener(this);

        lastName = (EditText)v.findViewById(R.id.lname);
        lastName.setHint(DataVault.translateString("Last Name"));
        lastName.setText(prefs.getString("userlastname",""));
        lastName.addTextChangedListener(this);


        return v;
    }



    // Click
    public void onClick(View v) {

        if (v==signoutButton) {

            if (v.getId()==R.id.signoutButton) {

                // The success dialog is given this fragment as listener, so okDismissed closes the
                // screen once the user taps OK.
                PrideUser.clearUserFromSettings(prefs.edit());

                MainActivity.TheMainActivity.accountChanged();

                Utils.showOKDialog(getActivity(), "Sign Out Successful", "You are now signed out.", this);
            }
        }
        else if (v==saveButton) {

            // Without any edit, Save skips the upload and simply leaves the screen.
            if (changed) {

                MainActivity.theUser.handle=handle.getText().toString();
                MainActivity.theUser.firstName=firstName.getText().toString();
                MainActivity.theUser.lastName=lastName.getText().toString();
                MainActivity.theUser.saveUserToSettings(prefs.edit());


                // Do the save/submission asynchronously.
                SubmitProfileTask mSubmitTask = new SubmitProfileTask();
                // Preferences are already saved above, before the network upload starts, so a
                // failed upload still leaves the local values updated.
                mSubmitTask.execute();
            }
            else
                getFragmentManager().popBackStackImmediate();

        }

        else if (v==profileImage) {

            selectImage();

        }
    }


    @Override
    public void okDismissed() {

        // Hide keyboard.
        Utils.hide_keyboard(getActivity());

        if (getFragmentManager()!=null)
            getFragmentManager().popBackStackImmediate();

    }


    // Photo stuff
    // Dialog
    private void selectImage() {

        final CharSequence[] items = {DataVault.translateString("Take photo"), DataVault.translateString("Choose existing photo"),
                DataVault.translateString("Cancel")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(DataVault.translateString("Upload photo"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // If the permission check fails, tapping either photo option does nothing; Cancel
                // still dismisses.
                boolean result= Utils.checkPermission(MainActivity.TheMainActivity);

                if (items[item].equals(DataVault.translateString("Take photo"))) {
                    if(result)
                        cameraIntent();

                } else if (items[item].equals(DataVault.translateString("Choose existing photo"))) {
                    if(result)
                        galleryIntent();

                } else if (items[item].equals(DataVault.translateString("Cancel"))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the target file before launching the camera and passes its Uri as EXTRA_OUTPUT, so
     * the camera writes the full image there.
     */
    private void cameraIntent()
    {
        File root = new File(
                Environment.getExternalStorageDirectory() +
                        File.separator + "MyDir" + File.separator);
        root.mkdirs();
        String fname = Utils.getUniqueImageFilename();
        File sdImageMainDirectory = new File(root, fname);

        // Kept in a field because onCaptureImageResult loads the photo from this Uri rather than
        // from the result intent.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(intent, REQUEST_CAMERA);

    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Only RESULT_OK is acted on; a cancelled camera or picker leaves the flags and the image
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

            // Both flags are set for any OK result, so Save will upload whatever bitmap the
            // ImageView then shows.
            changed=true;
            photoChanged=true;

        }
    }

    /**
     * The picked image is only shown in the view; its bitmap is read later from the ImageView when
     * the upload task is created.
     */
    private void onSelectFromGalleryResult(Intent data) {


        try {

            if (data != null) {

                // From intent
                Uri uri = data==null ? null : data.getData();

                if (uri!=null) {

                    // Load it into the view
                    Glide.with(getContext()).
                            load(uri).
                            fitCenter().
                            into(profileImage);


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The data intent is ignored; the image comes from the file chosen in cameraIntent.
     */
    private void onCaptureImageResult(Intent data) {

        // We already have the file path in our hand - outputFileUri
        // Load it into the view
        Glide.
                with(getContext()).
                load(outputFileUri).
                fitCenter().
                into(profileImage);


    }


    // Text changed
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any keystroke in the handle or either name field enables the upload on Save, even if the
     * text ends up unchanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        changed=true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Uploads the profile off the UI thread. The progress dialog is shown in onPreExecute and
     * dismissed in onPostExecute, and both run on the UI thread around doInBackground.
     */
    public class SubmitProfileTask extends AsyncTask<Void, Void, Void> {

        private ProfileUploadTask mTask = new ProfileUploadTask();
        private ProfileImageUploadTask mImageTask;
        private SimpleProgressDialog progress;

        /**
         * The bitmap is taken here, on the thread that creates the task, so doInBackground never
         * reads the ImageView. The cast requires that Glide filled the view with a
         * GlideBitmapDrawable.
         */
        public SubmitProfileTask() {
            if (photoChanged) {
                GlideBitmapDrawable d = (GlideBitmapDrawable)profileImage.getDrawable().getCurrent(); // a square photo comes wrapped in a SquaringDrawable
                mImageTask = new ProfileImageUploadTask(d.getBitmap());
            }
        }

        /**
         * The text upload runs first, then the image upload, one after the other on the background
         * thread.
         */
        protected Void doInBackground(Void... params) {

            // upload the text.
            mTask.run();

            // Upload photo
            if (photoChanged)
                mImageTask.run();

            return null;
        }

        /**
         * Success needs the text upload to succeed and, when the photo changed, the image upload
         * too. For example, text ok but image failed shows the error dialog and skips
         * saveComplete.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progress.dismiss();

            // do next
            if (mTask.getSuccess() && (!photoChanged || mImageTask.getSuccess()))
                saveComplete();
            else
                DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", MainActivity.TheMainActivity);
        }

        /**
         * A progress dialog covers the screen while the upload runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new SimpleProgressDialog(MainActivity.TheMainActivity);
            progress.show();
        }
    }

    /**
     * Picks the message from photoChanged before resetting it, then drops the user's photo entry
     * from ImageCache and leaves the screen.
     */
    private void saveComplete() {

        // Photo
        if (photoChanged) {
            Utils.showOKDialog(getActivity(), "Done", "Your photo has been submitted. All photos are approved by our staff before they go live.", this);
        }

        // mundane
        else
            Utils.showOKDialog(getActivity(), "Done", "Your changes have been submitted.", this);


        // reset
        photoChanged=false;

        // Remove the bitmap from the cache.
        ImageCache cache = ImageCache.getSingleton(MainActivity.TheMainActivity);
        // The key has no random parameter, unlike the address used to display the photo in
        // onCreateView.
        cache.delete("http://www.profiles.example/display/viewimage_user_photo.php?id="+MainActivity.getUserID()+"&maxwidth=200");

        getFragmentManager().popBackStackImmediate();

    }

}
