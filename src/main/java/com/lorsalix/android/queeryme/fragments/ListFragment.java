/*
 * Shows one list screen picked by the "type" argument. onCreate picks an adapter and an analytics
 * label, and most later behaviour is passed to that adapter when it is a PrideListAdapter.
 * Pull-to-refresh, the first load in onStart, scrolling to the end, item taps, the map menu item,
 * the option switch and a city-change broadcast all call into the adapter. dataSetChanged, the
 * DataVault callback, hides the refresh spinner and calls refreshComplete. Photo picking goes from
 * selectImage to a camera or gallery activity, then through onActivityResult, which hands the
 * resulting Uri to the adapter.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.BizListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.BlogListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.ConferencePresenterListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.ConferenceTrackListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.HotelListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MovieListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.MyPhotosAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoAlbumListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.PrideListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorListAdapter;
import com.lorsalix.android.queeryme.fragments.adapters.YouShootAlbumListAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.SettingsFragment;

import java.io.File;

/**
 * The fragment is itself the listener for its list, swipe layout, option switch and DataVault data
 * sets, so every one of those callbacks comes back to this one object and is routed on to the
 * adapter from here.
 */
public class ListFragment extends AdFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {
    protected String TAG = "ListFragment";

    protected ListAdapter adapter;
    protected SwipeRefreshLayout swiper;
    protected ListView theList;
    protected TextView cityLabel = null;
    Switch listSwitch = null;
    String listType = "";
    String analyticsName = "Unknown List";
    /**
     * Starts false. onCreate replaces it with the value stored for this list type, and
     * onCreateView uses it to set the switch's first checked state.
     */
    private boolean option1Default;
    /**
     * Item count when the last load-more attempt was made. onScroll only asks for more when the
     * current count differs from it. onRefresh and onStart reset it to 0 before reloading, so the
     * next scroll to the end can trigger again.
     */
    private int prevTotalItemCount;
    private BroadcastReceiver br;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera Uri is restored because the fragment may be recreated while the camera is
            // open, and onCaptureImageResult then needs the Uri that was saved before launch.
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        // The arguments must carry a "type" string. Each branch below matches one exact value and
        // sets both the adapter and the analytics label.
        listType = getArguments().getString("type");
        String menu1 = getArguments().getString("menuvar1");
        String menu2 = getArguments().getString("menuvar2");
        String menu3 = getArguments().getString("menuvar3");
        String menu4 = getArguments().getString("menuvar4");
        String menu5 = getArguments().getString("menuvar5");
        String title = getArguments().getString("title");

        if (listType.equals("blogs")) {
            adapter = new BlogListAdapter(getActivity());
            analyticsName = "Blogs List";
        }
        else if (listType.equals("news")) {
            // "channel" is read with Bundle.getInt, so it is 0 when the key is absent.
            adapter = new ArticleListAdapter(getActivity(), getArguments().getInt("channel"));
            analyticsName = "News List : " + title;
        }
        else if (listType.equals("photoalbums")) {
            adapter = new PhotoAlbumListAdapter(getActivity());
            analyticsName = "Photo Album List";
        }
        else if (listType.equals("youshootalbums")) {
            adapter = new YouShootAlbumListAdapter(getActivity());
            analyticsName = "You Shoot Album list";
        }
        else if (listType.equals("myphotos")) {
            adapter = new MyPhotosAdapter(this);
            analyticsName = "My Photos List";
        }
        else if (listType.equals("sponsors")) {
            adapter = new SponsorListAdapter(getActivity());
            analyticsName = "Sponsor List";
        }
        else if (listType.equals("hotels")) {
            adapter = new HotelListAdapter(getActivity());
            analyticsName = "Hotel List";
        }
        else if (listType.equals("bizlist")) {
            int cat = getArguments().getInt("category");
            String syntype = getArguments().getString("synopsis_display");
            int field = getArguments().getInt("synopsis_custom_field");
            adapter = new BizListAdapter(getActivity(), cat, syntype, field);
            analyticsName = "Business List";
            // Only the business list asks for an options menu. onCreateOptionsMenu inflates the
            // map item just for this type.
            setHasOptionsMenu(true);
        }
        else if (listType.equals("movies")) {
            adapter = new MovieListAdapter(getActivity());
            analyticsName = "Movie List";
        }
        else if (listType.equals("conference_tracks")) {
            adapter = new ConferenceTrackListAdapter(getActivity());
            analyticsName = "Conference Track List";
        }
        else if (listType.equals("conference_presenters")) {
            adapter = new ConferencePresenterListAdapter(getActivity());
            analyticsName = "Conference Presenter List";
        }

        // The switch state is stored per list type under "<type>_switch" as 1 or 0, for example
        // "bizlist_switch". The adapter is told the stored value here, before any view exists.
        if (adapter instanceof PrideListAdapter) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // option1Default is still false at this point, so a list type with no stored value
            // starts with the switch off.
            this.option1Default = prefs.getInt(listType + "_switch", option1Default ? 1 : 0) == 1;
            PrideListAdapter ls = (PrideListAdapter) adapter;
            ls.option1Changed(this.option1Default);
        }
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_list, parent, false);
        this.swiper = (SwipeRefreshLayout) v.findViewById(R.id.list_swipe);
        this.swiper.setOnRefreshListener(this);

        this.theList = (ListView) v.findViewById(R.id.the_list);
        this.theList.setFastScrollEnabled(true);

        this.theList.setAdapter(this.adapter);

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));

        this.theList.setOnItemClickListener(this);
        this.theList.setOnScrollListener(this);

        // The city bar holds both the city label and the option switch. It is hidden as a whole
        // when the adapter wants neither part; otherwise each part is shown or hidden on its own.
        if (adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter) this.adapter;
            if (ls.showCityBar() || ls.showOption1()) {
                if (ls.showCityBar()) {
                    this.cityLabel = (TextView) v.findViewById(R.id.cityLabel);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String currentCity = prefs.getString("current_city", "All Cities");
                    this.cityLabel.setText(currentCity);

                    // Tapping the city opens the settings screen with cityDirect set. It replaces
                    // the content frame and is added to the back stack, so Back returns to this
                    // list.
                    this.cityLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getFragmentManager();
                            SettingsFragment fragment = new SettingsFragment();

                            Bundle args = new Bundle();
                            args.putBoolean("cityDirect", true);
                            fragment.setArguments(args);
                            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                                    .addToBackStack("settings").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        }
                    });
                } else {
                    this.cityLabel = (TextView) v.findViewById(R.id.cityLabel);
                    this.cityLabel.setVisibility(View.GONE);
                }

                this.listSwitch = (Switch)v.findViewById(R.id.optionSwitch1);
                if (ls.showOption1()) {
                    this.listSwitch.setText(ls.getOption1Text());
                    this.listSwitch.setChecked(this.option1Default);
                    this.listSwitch.setOnCheckedChangeListener(this);
                } else {
                    this.listSwitch.setVisibility(View.GONE);
                }
            }
            else {
                LinearLayout ll = (LinearLayout)v.findViewById(R.id.cityBar);
                ll.setVisibility(View.GONE);
            }
        }

        // A new receiver is registered on every view creation in place of the one before, and
        // onDestroy unregisters it. It reloads the list when the city changes.
        if (br != null) {
            getContext().unregisterReceiver(br);
        }
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "City has changed!");
                if (adapter instanceof PrideListAdapter) {
                    PrideListAdapter pla = (PrideListAdapter)adapter;
                    // This fragment is passed as the notifier, so the reload finishes through
                    // dataSetChanged like any other load.
                    pla.refreshItems(ListFragment.this);
                }
            }
        };

        // The receiver only reacts to the "com.lorsalix.citychanged" action, and it is registered
        // on the hosting context rather than on the view.
        getContext().registerReceiver(br, new IntentFilter("com.lorsalix.citychanged"));

        return v;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (this.listType.equals("bizlist")) {
            inflater.inflate(R.menu.biz_list_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map action is forwarded to the adapter as the "map" button. Other item ids take no
        // action here, but the method still returns true for them.
        if (item.getItemId() == R.id.action_biz_map) {
            if (this.adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter)this.adapter;
                ls.buttonClicked("map");
            }
        }
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "Saving the instance state.");
        super.onSaveInstanceState(outState);
        // outputFileUri is null unless a camera capture was started. It is written either way, and
        // onCreate reads it back.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /**
     * Handler for the swipe gesture. A refreshable adapter reloads and keeps the spinner on until
     * dataSetChanged turns it off. Otherwise the spinner that the swipe started is switched off at
     * once.
     */
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");

        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter) adapter;
            if (ls.isRefreshable()) {
                ls.refreshItems(this);
                // setRefreshing is posted to the view's message queue, so it runs after the
                // current callback returns instead of inside it.
                swiper.post(new Runnable() {
                    @Override public void run() {
                        swiper.setRefreshing(true);
                    }
                });
                // Counting restarts from 0, so the first scroll to the end after the reload can
                // ask for more again.
                this.prevTotalItemCount = 0;
            }
            else {
                swiper.setRefreshing(false);
            }
        }
        else {
            swiper.setRefreshing(false);
        }
    }

    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");

        MainActivity.TheMainActivity.sendViewItemListAnalytics(this.analyticsName);

        // Only an empty adapter triggers the first load, so a fragment whose adapter already holds
        // items shows them again without reloading. loadItems returns whether a load was started,
        // and that decides whether the spinner is shown.
        int num = this.adapter.getCount();
        if (num == 0) {
            if (this.adapter instanceof PrideListAdapter) {
                PrideListAdapter ls = (PrideListAdapter) adapter;
                this.prevTotalItemCount = 0;
                if (ls.loadItems(this)) {
                    swiper.post(new Runnable() {
                        @Override public void run() {
                            swiper.setRefreshing(true);
                        }
                    });
                }
                else {
                    swiper.setRefreshing(false);
                }
            }
            else {
                swiper.setRefreshing(false);
            }
        }
    }

    public void onStop() {
        super.onStop();
        Log.e(TAG, ">>> onStop <<<");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ">>> onDestroy <<<");
        // This pairs with the registration in onCreateView. br holds the most recently registered
        // receiver.
        getContext().unregisterReceiver(br);
    }

    public void onResume() {
        super.onResume();
        Log.e(TAG,">>> onResume <<<");
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter) adapter;
            // The city label is read again because the city can change in the settings screen
            // opened from it while this list sat on the back stack. cityLabel was set in
            // onCreateView whenever showCityBar is true.
            ls.onResume(this);
            if (ls.showCityBar()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String currentCity = prefs.getString("current_city", "All Cities");
                this.cityLabel.setText(currentCity);
            }
        }
    }

    /**
     * DataVault calls this when a data set has been loaded. The spinner is switched off through a
     * post, and refreshComplete lets the adapter finish its update. The data set name is only
     * logged.
     */
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        swiper.post(new Runnable() {
            @Override public void run() {
                swiper.setRefreshing(false);
            }
        });
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)this.adapter;
            ls.refreshComplete();
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter)this.adapter;
            // No header views are added to the list here, so the clicked position indexes the
            // adapter's items directly.
            ls.itemSelected(position);
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (absListView.getAdapter() != null) {
            // Example: with firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20,
            // lastInScreen is 20, which is >= 20. If prevTotalItemCount was 0, it becomes 20 and
            // expandList is asked for more starting at offset 20. Further scroll callbacks at 20
            // items do nothing until the count grows.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            // Reached the end of the list with a new item count: try to load more.
            if ((lastInScreen >= totalItemCount) && (totalItemCount != this.prevTotalItemCount)) {
                this.prevTotalItemCount = totalItemCount;
                Log.e(TAG, "Need to try to load more into this list!");
                if (this.adapter instanceof PrideListAdapter) {
                    PrideListAdapter ls = (PrideListAdapter) adapter;
                    // expandList returns whether more items are being fetched. Only then is the
                    // spinner shown, here without a post, and dataSetChanged later hides it.
                    if (ls.expandList(this, this.adapter.getCount())) {
                        swiper.setRefreshing(true);
                    }
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * The switch value goes to the adapter and is saved under the same "<type>_switch" key that
     * onCreate reads, so the choice survives recreation. commit writes synchronously.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter ls = (PrideListAdapter) this.adapter;
            ls.option1Changed(checked);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(listType + "_switch", checked ? 1 : 0);
            editor.commit();
        }
    }

    /**
     * These request codes tell the two image sources apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int SELECT_FILE = 7;
    private Uri outputFileUri;
    /**
     * Shows a three-choice dialog. The clicked choice is found by comparing its text with freshly
     * translated labels, so the labels built here and in onClick must translate identically.
     * Permission is checked on the main activity for both sources, and a denied check launches
     * nothing from this click.
     */
    public void selectImage() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = DataVault.translateString("Take photo");
        items[1] = DataVault.translateString("Choose existing photo");
        items[2] = DataVault.translateString("Cancel");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(DataVault.translateString("Upload photo"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Utils.checkPermission(MainActivity.TheMainActivity);
                if (items[item].equals(DataVault.translateString("Take photo"))) {
                    if (result)
                        cameraIntent();
                } else if (items[item].equals(DataVault.translateString("Choose existing photo"))) {
                    if (result)
                        galleryIntent();
                } else if (items[item].equals(DataVault.translateString("Cancel"))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent()
    {

        // The picture goes into a "MyDir" folder at the root of external storage. mkdirs creates
        // any missing parent folders and returns false when the folder already exists.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
        String fname = Utils.getUniqueImageFilename();
        File sdImageMainDirectory = new File(root, fname);
        // The file URI is kept in a field (and in the saved state) because the camera result
        // usually carries no data, and onCaptureImageResult reads it back.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri );

        // Because the fragment's own startActivityForResult is used, the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, as are request codes other than the two above,
        // and in both cases the adapter is left untouched.
        if (resultCode == FragmentActivity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    private void onSelectFromGalleryResult(Intent data) {

        // Only a non-null Uri from the result reaches the adapter. Any exception is printed and
        // dropped, so a bad pick ends here instead of propagating.
        try {
            if (data != null)
            {
                Uri uri  = data == null ? null : data.getData();

                if (uri != null)
                {
                    if (this.adapter instanceof PrideListAdapter) {
                        PrideListAdapter pla = (PrideListAdapter)this.adapter;
                        pla.onImageChosen(uri);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void onCaptureImageResult(Intent data)
    {
        if (this.adapter instanceof PrideListAdapter) {
            PrideListAdapter pla = (PrideListAdapter)this.adapter;
            // The Uri saved before the camera was launched is used, not the result intent, which
            // may carry no data.
            pla.onImageChosen(this.outputFileUri);
        }
    }
}
