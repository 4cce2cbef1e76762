/*
 * Shows one of several kinds of event list, chosen by the "type" argument, which picks the event
 * group (hub, app, standard, conference schedule or screenings). The "menuvarN" string arguments
 * can hide the location or time columns or turn on past events, though each kind reads them from
 * different positions. The adapter owns loading. onStart, onRefresh and onResume hand it this
 * fragment as the notifier, and the swipe spinner stays on until the adapter calls dataSetChanged.
 * The past-events switch updates the adapter and stores the choice in default shared preferences,
 * and the calendar menu item replaces this list with a calendar fragment built from the same
 * arguments.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.AppEventGroup;
import com.lorsalix.android.queeryme.data.events.ConferenceEventGroup;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.data.events.HubEventGroup;
import com.lorsalix.android.queeryme.data.events.ScreeningEventGroup;
import com.lorsalix.android.queeryme.data.events.StandardEventGroup;
import com.lorsalix.android.queeryme.fragments.adapters.EventListAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class EventListFragment extends AdFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "EventListFragment";
	
	protected TextView cityLabel = null;
	protected SwipeRefreshLayout swiper;
	protected ListView theList;
	
	private EventListAdapter adapter;
	private EventGroup eventGroup;
	
	Switch listSwitch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with an arguments bundle, because every read here calls
		// getArguments() directly. A missing menuvar key simply gives null.
		String listType = getArguments().getString("type");
		String menuVar1 = getArguments().getString("menuvar1");
		String menuVar2 = getArguments().getString("menuvar2");
		String menuVar3 = getArguments().getString("menuvar3");
		String menuVar4 = getArguments().getString("menuvar4");
		String menuVar5 = getArguments().getString("menuvar5");
		
		// With no "type" argument the standard events list is built.
		if(listType == null)
		{
			listType = "events";
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Each branch below writes false under its own view-preference key. apply() saves the
		// change asynchronously.
		SharedPreferences.Editor editor = prefs.edit();
		
		if(listType.equals("hubevents"))
		{
			int hubID = getArguments().getInt("hub_id");
			eventGroup = new HubEventGroup(hubID);
			adapter = new EventListAdapter(getActivity(), eventGroup);
			// For hub lists, menuvar3 equal to "0" hides location and menuvar4 equal to "0" hides
			// time. Any other value, or a missing one, leaves the adapter's defaults.
			if(menuVar3 != null && menuVar3.equals("0"))
			{
				adapter.setShowLocation(false);
			}
			if(menuVar4 != null && menuVar4.equals("0"))
			{
				adapter.setShowTime(false);
			}
			
			editor.putBoolean("events_calendar_view", false);
			editor.apply();
		}
		else if(listType.equals("appevents"))
		{
			int appID = getArguments().getInt("app_id");
			eventGroup = new AppEventGroup(appID);
			adapter = new EventListAdapter(getActivity(), eventGroup);
			// App lists hide location and show time whatever the menu arguments say.
			adapter.setShowLocation(false);
			adapter.setShowTime(true);
			
			editor.putBoolean("events_calendar_view", false);
			editor.apply();
		}
		else if(listType.equals("events"))
		{
			// The category falls back to 0 when menuvar1 is missing or not numeric, because the
			// parse error is swallowed. For example, "12" gives 12 and "abc" gives 0.
			int category = 0;
			if(menuVar1 != null)
			{
				try
				{
					category = Integer.parseInt(menuVar1);
				} catch (Exception e)
				{
				}
			}
			eventGroup = new StandardEventGroup(category);
			adapter = new EventListAdapter(getActivity(), eventGroup);
			if(menuVar3 != null && menuVar3.equals("0"))
			{
				adapter.setShowLocation(false);
			}
			if(menuVar4 != null && menuVar4.equals("0"))
			{
				adapter.setShowTime(false);
			}
			// Past events are shown only when menuvar2 is "all", in any letter case.
			if(menuVar2 != null && menuVar2.equalsIgnoreCase("all"))
			{
				adapter.setShowPastEvents(true);
			}
			
			editor.putBoolean("events_calendar_view", false);
			editor.apply();
		}
		else if(listType.equals("conference_schedule"))
		{
			// An absent "track" argument reads as 0, since Bundle.getInt returns 0 by default.
			int track = getArguments().getInt("track");
			int category = 0;
			// Conference lists read the menu arguments at other positions than standard lists:
			// menuvar3 is the category, menuvar5 hides location, menuvar2 hides time and menuvar1
			// turns on past events.
			if(menuVar3 != null)
			{
				try
				{
					category = Integer.parseInt(menuVar3);
				} catch (Exception e)
				{
				}
			}
			eventGroup = new ConferenceEventGroup(category, track);
			adapter = new EventListAdapter(getActivity(), eventGroup);
			if(menuVar5 != null && menuVar5.equals("0"))
			{
				adapter.setShowLocation(false);
			}
			if(menuVar2 != null && menuVar2.equals("0"))
			{
				adapter.setShowTime(false);
			}
			if(menuVar1 != null && menuVar1.equalsIgnoreCase("all"))
			{
				adapter.setShowPastEvents(true);
			}
			
			editor.putBoolean("conf_calendar_view", false);
			editor.apply();
		}
		else if(listType.equals("screenings"))
		{
			// Screenings use the same argument positions as the conference schedule, with a
			// category-only event group.
			int category = 0;
			if(menuVar3 != null)
			{
				try
				{
					category = Integer.parseInt(menuVar3);
				} catch (Exception e)
				{
				}
			}
			eventGroup = new ScreeningEventGroup(category);
			adapter = new EventListAdapter(getActivity(), eventGroup);
			if(menuVar5 != null && menuVar5.equals("0"))
			{
				adapter.setShowLocation(false);
			}
			if(menuVar2 != null && menuVar2.equals("0"))
			{
				adapter.setShowTime(false);
			}
			if(menuVar1 != null && menuVar1.equalsIgnoreCase("all"))
			{
				adapter.setShowPastEvents(true);
			}
			
			editor.putBoolean("movie_sreening_view", false);
			editor.apply();
		}
		
		
		// Needed so the framework calls onCreateOptionsMenu and adds the calendar action.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_list, parent, false);
		
		swiper = (SwipeRefreshLayout)v.findViewById(R.id.list_swipe);
		swiper.setOnRefreshListener(this);
		theList = (ListView)v.findViewById(R.id.the_list);
		theList.setFastScrollEnabled(true);
		// The adapter built in onCreate is attached here, so onCreate must have reached one of the
		// branches above.
		theList.setAdapter(adapter);
		
		initAds((RelativeLayout)v.findViewById(R.id.list_ad));
		
		theList.setOnItemClickListener(this);
		cityLabel = (TextView)v.findViewById(R.id.cityLabel);
		cityLabel.setVisibility(View.GONE);
		listSwitch = (Switch)v.findViewById(R.id.optionSwitch1);
		// The switch may not exist in the layout, so it is set up only when found.
		if(listSwitch != null)
		{
			listSwitch.setText(DataVault.translateString("Show past events:"));
			// The checked state is set before the listener is attached, so this first setChecked
			// does not trigger a refresh or write the preference.
			listSwitch.setChecked(adapter.isShowPastEvents());
			listSwitch.setOnCheckedChangeListener(this);
		}
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.event_list_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if(item.getItemId() == R.id.action_calendar)
		{
		    // Start calendar activity
	    	EventCalendarFragment fragment = new EventCalendarFragment();
	    	// The calendar fragment gets this fragment's own arguments bundle, so it shows the
	    	// same type and options. The back stack entry makes Back return to this list.
	    	fragment.setArguments(getArguments());
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).
				setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.e(TAG,"Saving the instance state.");
	    super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called if we are to refresh this event list.
	 */
	@Override
	public void onRefresh()
	{
		Log.e(TAG,"Refreshing the event list!");
		// The adapter reloads and later reports back through dataSetChanged, which stops the
		// spinner.
		adapter.refreshItems(this);
		// The spinner change is posted so it runs on the view's thread after the current pass.
		swiper.post(new Runnable()
		{
			@Override
			public void run()
			{
				swiper.setRefreshing(true);
			}
		});
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Log.e(TAG,">>> onStart <<<");
		
		// A true result is treated as a load in progress, so the spinner is shown until
		// dataSetChanged. With false nothing is pending, so the spinner is cleared at once.
		if(adapter.loadItems(this))
		{
			swiper.post(new Runnable()
			{
				@Override
				public void run()
				{
					swiper.setRefreshing(true);
				}
			});
		}
		else
		{
			swiper.setRefreshing(false);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.e(TAG,">>> onStop <<<");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.e(TAG,">>> onDestroy <<<");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG,">>> onResume <<<");
		// The adapter gets this fragment as notifier again, and an analytics list view is sent on
		// every resume.
		adapter.onResume(this);
		MainActivity.TheMainActivity.sendViewItemListAnalytics("Event List");
	}
	
	/**
	 * Called by the adapter when the data set has been changed.
	 */
	@Override
	public void dataSetChanged(String phase)
	{
		// The phase string is only logged. Both phases stop the spinner the same way.
		Log.e(TAG,"Data set has been changed:"+phase);
		
		swiper.post(new Runnable()
		{
			@Override
			public void run()
			{
				swiper.setRefreshing(false);
			}
		});
		// The adapter is told the refresh finished after the spinner stop has been queued.
		adapter.refreshComplete();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter maps the row position to its item and handles the selection.
		adapter.itemSelected(position);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		adapter.setShowPastEvents(isChecked);
		// refreshList re-filters with the new past-events flag.
		adapter.refreshList();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is stored as 1 or 0. Unlike the preference writes in onCreate, commit() saves
		// it synchronously.
		editor.putInt("show_past_events", (isChecked ? 1 : 0));
		editor.commit();
	}
}
