/*
 * Shows a swipeable pager of movie pages, opened at the page of the requested movie. onCreate
 * builds the id list from the "movie_list" argument, or from "movie_id" alone, and makes the
 * adapter; onCreateView attaches it and finds the starting page. onPageSelected keeps the action
 * bar title in step with the visible page, and onResume shows a swipe hint once per install.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.MovieSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class MovieFragment extends MetaFragment implements ViewPager.OnPageChangeListener
{
	private MovieSlideAdapter adapter;
	private ViewPager mPager;
	private int startID=0;
	private int[] movieList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Bundle.getInt yields 0 when "movie_id" is absent.
		startID=getArguments().getInt("movie_id");
		if (getArguments().containsKey("movie_list"))
		{
			movieList=getArguments().getIntArray("movie_list");
		}
		else
		{
			// With no list the pager holds exactly one page, the requested movie.
			movieList=new int[1];
			movieList[0]=startID;
		}
		adapter=new MovieSlideAdapter(movieList, getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);
		mPager=(ViewPager) v.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		// Which order in list?
		int start=0;
		// Linear search for the requested id; if it is not in the list, start stays 0. Example:
		// list {7, 12, 30} with startID 12 gives start 1.
		for(int i=0;i<movieList.length;i++)
		{
			if (movieList[i]==startID)
			{
				start=i;
				break;
			}
		}
		mPager.setCurrentItem(start);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MainActivity.TheMainActivity.sendViewItemAnalytics("Movie Page", null);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
		// Only the key's presence is checked, so the stored value does not matter; commit writes
		// it before the method returns.
		if (!prefs.contains("swipe_hint"))
		{
			Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("swipe_hint", 1);
			editor.commit();
		}		
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int pos)
	{
		// The adapter supplies the title for each position.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}

}
