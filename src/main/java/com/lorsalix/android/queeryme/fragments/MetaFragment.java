/*
 * Base fragment that keeps a title and puts it on the activity at every resume. onCreate keeps the
 * host when it is a MainActivity and takes the "title" argument when arguments exist. setTitle
 * replaces that title and applies it at once. broadcast is an empty hook for subclasses.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.screens.MainActivity;

public abstract class MetaFragment extends Fragment {
    protected MainActivity mMain;
    protected String       mMetaTitle = Common.APPLICATION;

    public MetaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = getActivity();

        if (a instanceof MainActivity) {
            mMain = (MainActivity) getActivity();
        } else {
            mMain = null;
        }

        Bundle b = getArguments();

        if (b != null) {
            // A bundle without "title" yields null here, replacing the application-name default.
            mMetaTitle = b.getString("title");
        }
    }
    
    public void setTitle(String s) {
        mMetaTitle = s;
        
        getActivity().setTitle(mMetaTitle);
    }
    
    public void broadcast(String intent, int id) {
        // Subclasses may override to react to broadcasts.
    }

    public void onResume() {
        super.onResume();
        getActivity().setTitle(mMetaTitle);
    }
}
