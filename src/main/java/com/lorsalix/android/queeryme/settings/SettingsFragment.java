/*
 * Shows a ListView of settings entries that is rebuilt in each onResume, so a sign-in or sign-out
 * made in a sub-screen shows up on return. entries holds the untranslated names in display order,
 * and onItemClick maps a tapped position back through it. Each choice replaces content_frame with
 * a sub-screen on the back stack, so Back returns here. With "cityDirect" the first resume opens
 * the city list, and the resume after it closes pops this fragment too.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings: sign in (or the profile once signed in), register, password recovery and
 * the city choice. With the "cityDirect" argument it goes straight to the city list and back.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "SettingsFragment";

    private ListView list;
    private List<String> entries = new ArrayList<String>();
    /**
     * Remembers, in this instance only, that the city list was opened, so the next resume knows to
     * leave.
     */
    private boolean cityShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(DataVault.translateString("Settings"));

        if (getArguments() != null && getArguments().getBoolean("cityDirect")) {
            // Opened from a city label: show the city list, and leave once it is closed.
            if (cityShown) {
                // The user came back from the city list, so this screen is skipped on the way out.
                getFragmentManager().popBackStack();
            } else {
                cityShown = true;
                open(new CityListFragment(), null);
            }
            return;
        }

        // Cleared first so repeated resumes don't add the entries twice.
        entries.clear();
        // A stored user id of -1, the default when none is saved, means nobody is signed in.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(AccountSettings.USERID, -1) == -1) {
            entries.add("My Login");
            entries.add("Register");
            entries.add("Forgot Password");
        } else {
            entries.add("My Profile");
        }
        if (DataVault.hasCities()) entries.add("Cities");

        List<String> names = new ArrayList<String>();
        // Only the displayed names are translated; entries keeps the English keys that onItemClick
        // compares.
        for (String s : entries) names.add(DataVault.translateString(s));
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String entry = entries.get(position);
        Log.e(TAG, "Selected:" + entry);
        if (entry.equals("My Login")) {
            open(new LoginFragment(), entry);
        } else if (entry.equals("Register")) {
            open(new RegisterFragment(), entry);
        } else if (entry.equals("Forgot Password")) {
            open(new PasswordRecoveryFragment(), entry);
        } else if (entry.equals("My Profile")) {
            open(new AccountFragment(), entry);
        } else {
            open(new CityListFragment(), null);
        }
    }

    private void open(Fragment fragment, String title) {
        // A null title adds no arguments, so the city list gets no "title".
        if (title != null) {
            Bundle args = new Bundle();
            args.putString("title", DataVault.translateString(title));
            fragment.setArguments(args);
        }
        // Added to the back stack under "settings", so Back pops it and brings this fragment's
        // onResume back.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("settings")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Reads a raw resource, such as R.raw.giveawayrules, into a String.
     */
    public static String readTextFile(Context context, int resId) {
        // Reads in 4096-byte chunks: a 10,000-byte file takes reads of 4096, 4096 and 1808 bytes,
        // then -1 ends the loop.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getResources().openRawResource(resId);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Unable to read raw resource " + resId, e);
            // Any read failure gives an empty string instead of an exception.
            return "";
        }
    }
}
