/*
 * Lists the user's photos grouped by status and starts the upload of a new one. Every load,
 * refresh and resume asks DataVault to refetch the photos. refreshComplete then rebuilds the list
 * as a heading and a gallery for each status that has photos, followed by an upload link. Tapping
 * that link asks the owning fragment to pick an image. An image delivered to onImageChosen or
 * onActivityResult is decoded to a Bitmap and handed to a new upload screen that is pushed onto
 * the back stack.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.MyPhoto;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.MyPhotoUploadFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBoldLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.fragments.list_elements.ListPhotoGallery;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

public class MyPhotosAdapter extends MetaAdapter implements LinkHandler {
    private final String TAG = "YourPhotosAdapter";
    private ListFragment parent;
    /**
     * Used as the image location when onActivityResult decides the result came from the camera.
     */
    private Uri outputFileUri;

    public MyPhotosAdapter(ListFragment fragment) {
        super(fragment.getActivity());
        parent = fragment;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);

        if (o instanceof ListElement) {
            ListElement le = (ListElement) o;

            // Each ListElement builds its own view, so convertView is replaced. The parent used
            // here is the ViewGroup argument, which hides the fragment field of the same name.
            convertView = le.create(this, parent);
        }

        return convertView;
    }

    public void itemSelected(int position) {
    }

    public boolean loadItems(DataVault.DataSetNotifier dsn) {
        // Always starts a fetch, so it returns true to say loading is under way.
        DataVault.refreshMyPhotos(dsn);
        return true;
    }

    public void refreshItems(DataVault.DataSetNotifier dsn) {
        DataVault.refreshMyPhotos(dsn);
    }

    public void onResume(DataVault.DataSetNotifier dsn) {
        // Refetches every time the screen resumes, so returning from another screen reloads the
        // photo list.
        DataVault.refreshMyPhotos(dsn);
    }

    public boolean isRefreshable() {
        return true;
    }

    public void refreshComplete() {
        clear();
        ListHeader lh;

        // Groups appear in the fixed order Active, Pending, Inactive; a status with no photos gets
        // neither a heading nor a gallery.
        List<MyPhoto> l = DataVault.getMyPhotoList("Active");

        if (l.size() > 0) {
            lh = new ListHeader();
            lh.headerTitle = "Active";
            add(lh);

            ListPhotoGallery pg = new ListPhotoGallery();
            pg.photoList = l;
            add(pg);
        }

        l = DataVault.getMyPhotoList("Pending");

        if (l.size() > 0) {
            lh = new ListHeader();
            lh.headerTitle = "Pending";
            add(lh);

            ListPhotoGallery pg = new ListPhotoGallery();
            pg.photoList = l;
            add(pg);
        }

        l = DataVault.getMyPhotoList("Inactive");

        if (l.size() > 0) {
            lh = new ListHeader();
            lh.headerTitle = "Inactive";
            add(lh);

            ListPhotoGallery pg = new ListPhotoGallery();
            pg.photoList = l;
            add(pg);
        }

        // The upload link is added even when all three groups are empty, so the list always has at
        // least this row.
        ListBoldLink ll = new ListBoldLink();
        ll.text = DataVault.translateString("Upload photo");
        ll.handler = this;
        add(ll);

        notifyDataSetChanged();
    }

    @Override
    public void linkSelected(Object object) {
        // Any link tap, whatever its record, hands off to the owning fragment to choose an image.
        parent.selectImage();
    }

    @Override
    public void onImageChosen(Uri uri) {
        try {
            // Decodes the full image synchronously through the content resolver; any failure here
            // or in the transaction is printed and the current screen stays as it is.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(parent.getActivity().getContentResolver(), uri);
        
            // The bitmap is given to the fragment directly, not through the Bundle, before the
            // transaction is committed.
            Fragment fragment = new MyPhotoUploadFragment();
            ((MyPhotoUploadFragment)fragment).setBitmap(bitmap);
        
            Bundle b = new Bundle();
            b.putString("title", "Upload Photo");
            fragment.setArguments(b);

            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri = null;

        // Only a successful result for request code 1 is handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean isCamera;

            // A null intent is taken as a camera capture and an intent with no action as a gallery
            // pick; otherwise the action must equal ACTION_IMAGE_CAPTURE.
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }

            Log.e(TAG, "They selected or took a photo.");

            // Camera results use the stored outputFileUri, while gallery picks use the intent's
            // data URI.
            if (isCamera) {
                selectedImageUri = outputFileUri;
            } else if (data != null) {
                selectedImageUri = data.getData();
            }

            // Same hand-off as onImageChosen, except that exceptions are dropped without being
            // printed.
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(parent.getActivity().getContentResolver(), selectedImageUri);

                Fragment fragment = new MyPhotoUploadFragment();
                ((MyPhotoUploadFragment)fragment).setBitmap(bitmap);

                Bundle b = new Bundle();
                b.putString("title", "Upload Photo");
                fragment.setArguments(b);

                FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();

            } catch (Exception e) {
            }
        }
    }
}
