/*
 * Shows the businesses of one category as pins on a Google map centred on the current city, with a
 * menu action that switches to a list view. onCreate reads the category and synopsis settings from
 * the arguments and sets the title. onCreateView creates the MapView, forwards lifecycle calls to
 * it, requests the map asynchronously, and hands the layout to the inherited ad and city setup.
 * updateCity, called from both onMapReady and onResume, does nothing until the map has arrived.
 * Tapping a marker's info window looks the business up by the marker's title and opens its detail
 * pager.
 */
package com.lorsalix.android.queeryme.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.BusinessCategory;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

public class BizMapFragment extends CityAdFragment 
	implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

	private GoogleMap map;
	private String synopsisDisplay;
	private int synopsisCustomField;
	protected MainActivity mParent;
	protected int catID;
	protected String TAG = "BizMapFragment";
	MapView mapView;
	protected BizMapFragment mContext = this;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mParent = (MainActivity)getActivity();
		Bundle b = getArguments();
		// With no arguments, catID stays 0 and the synopsis fields keep their defaults of 0 and
		// null.
		if (b != null) {
			catID = b.getInt("category");
			synopsisCustomField = b.getInt("synopsis_custom_field");
			synopsisDisplay = b.getString("synopsis_display");
		}
		
		// Title from the business category, if there is one
		BusinessCategory bc = DataVault.getBusinessCategory(catID);
		if (bc != null) {
			setTitle(bc.getName());
		} else {
			setTitle(DataVault.translateString("Businesses"));
		}
		// Required for onCreateOptionsMenu to be called, so the list action appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_biz_map,
				parent, false);
		// The previous view's map is destroyed when a new view replaces it.
		if (mapView != null) {
			mapView.onDestroy();
		}
		mapView = (MapView)v.findViewById(R.id.map);
		// A MapView needs the host's lifecycle forwarded to it: onCreate here, and onResume,
		// onDestroy and onLowMemory below.
		mapView.onCreate(savedInstanceState);
	    mapView.getMapAsync(this);

		
		initAds((RelativeLayout)v.findViewById(R.id.bizMapAd));
		
		setupCity(v);
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.biz_map_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		map.getUiSettings().setMyLocationButtonEnabled(false);
        try {
            // setMyLocationEnabled throws a SecurityException without location permission.
            // Catching it keeps the map usable, and the info-window listener and city update below
            // still run.
            map.setMyLocationEnabled(true);
            map.setBuildingsEnabled(true);
			MapsInitializer.initialize(getActivity());
        } catch(Exception e) {
            e.printStackTrace();
        }
		map.setOnInfoWindowClickListener(this);
		updateCity();
	}
	
	// Turns an icon file name into a drawable resource name
	private String getCatIconName(String icon_name) {
		// Worked example: "Coffee-Shop Icon.png" becomes "coffee-shop icon.png", then "coffee_shop
		// icon.png", then "coffee_shop_icon.png", and finally "coffee_shop_icon".
		String s = icon_name.toLowerCase().replace('-', '_');
		s = s.replace(' ', '_');	
		if (s.endsWith(".png"))
			s = s.substring(0, s.length()-4);
		return s;
		
	}
	
	private void updateCity(){
		if(map == null)
			return;
		
		// A fixed zoom of 10 is used when centring on the city.
		float mapZoom = 10;

		// Falls back to "All Cities" when no city is stored. If DataVault finds no city for the
		// name, no pins are added and the camera stays put.
		String currentCity =  PreferenceManager.getDefaultSharedPreferences(mParent).getString("current_city", "All Cities");
		City city = DataVault.getCity(currentCity);
		
		if(city != null){
			List<Business> businesses = DataVault.getBusinessList(catID);
			for (Business business :  businesses) {
				// A position of exactly 0,0 is treated as having no coordinates, and a business is
				// skipped only when both values are zero.
				if (business.getLatitude() != 0.0 || business.getLongitude() != 0.0) {
					BusinessCategory bc = DataVault.getBusinessCategoryOfBusiness(business.getId());
					
					if (bc != null) {
						String pinName = getCatIconName(bc.getIcon());
						if(pinName != null){
							// getIdentifier returns 0 when no drawable has that name, and the
							// marker then keeps the default pin.
							int pinId = mParent.getResources().getIdentifier(pinName, "drawable", mParent.getPackageName());
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(new LatLng(business.getLatitude(), business.getLongitude()));
							// The title also serves as the lookup key in onInfoWindowClick, which
							// matches it against the name column.
							markerOptions.title(Utils.escapeEdgeHTML(business.getName()));
							if (pinId != 0) {
				                markerOptions.icon(BitmapDescriptorFactory.fromResource(pinId));
				            }
							if(map != null)
								map.addMarker(markerOptions);
						}
					}
				}
			}
			
			// Only the latitude is tested, so a city at latitude 0 leaves the camera where it was.
			if (city.getLatitude() != 0) {
				LatLng latLng = new LatLng(city.getLatitude(), city.getLongitude());
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mapZoom);
				map.moveCamera(cameraUpdate);
			}
				
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.e(TAG, "Marker clicked:"+marker.getTitle());
		String queryString = "SELECT id, name FROM Businesses WHERE name=?";
		Cursor cursor = mDb.mDb.rawQuery(queryString, new String[] {marker.getTitle()});

	    // When several rows share the name, the first row is used; when none match, nothing opens.
	    // The back-stack entry is named "biz_" plus the id.
	    if (cursor.moveToFirst()) {
	    	BizFragment fragment = new BizFragment();
	        Bundle args = new Bundle();
	        args.putInt("biz_id", cursor.getInt(0));
			args.putString("title", cursor.getString(1));
	        fragment.setArguments(args);
	        FragmentManager fm = mParent.getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, fragment)
				.addToBackStack("biz_"+cursor.getInt(0))
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	    }
	    cursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.action_list) {
			Log.v(TAG, "Going to list!");
			// Records the switch to the list view before replacing this fragment, which passes on
			// the same title, category and synopsis settings.
			mParent.setPreferMap(false);

			ListFragment fragment = new ListFragment();
			Bundle args = new Bundle();
			args.putString("title", mMetaTitle);
			args.putString("type", "bizlist");
			args.putInt("category", catID);
			args.putString("synopsis_display", synopsisDisplay);
			args.putInt("synopsis_custom_field", synopsisCustomField);
			fragment.setArguments(args);

			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
			
		// Returning true marks every menu item as handled, including ones that are not the list
		// action.
		return true;
	}

	@Override
	public void onResume() {
		// The map is resumed before super and before updateCity, which adds pins and moves the
		// camera.
		mapView.onResume();
		super.onResume();
		
		updateCity();
		
		MainActivity.TheMainActivity.sendViewItemAnalytics("Business Map", null);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}
}
