/*
 * Pages through a fixed array of article ids. Each position becomes a ListSimpleFragment whose
 * arguments carry type "article" and that id. The page title is looked up in DataVault by the same
 * id, and the page count is simply the array length.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class ArticleSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

	private int[] articleList;

	/**
	 * The array is kept as given; positions map one-to-one onto its entries.
	 */
	public ArticleSlideAdapter(int[] storyList, FragmentManager fm) {
		super(fm);
		articleList = storyList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment slideFragment = null;
		int eid = articleList[position];
		// For an id of zero or below no fragment is built, and null is returned.
		if (eid > 0) {
			slideFragment = new ListSimpleFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", "article");
			bundle.putInt("article_id", eid);
			slideFragment.setArguments(bundle);
		}
		return slideFragment;
	}

	/**
	 * Returns the raw id at the position, with the same bounds as the array.
	 */
	public int getItemID(int position) {
		return articleList[position];
	}

	@Override
	public String getScreenTitle(int position) {
		// Stays null for ids of zero or below; otherwise it is the title of the DataVault article
		// with that id.
		String tabTitle = null;
		int eid = articleList[position];
		if (eid > 0) {
			Article a = DataVault.getArticle(eid);
			tabTitle = a.getTitle();
		}
		return tabTitle;
	}

	// returns the number of elements in the list
	@Override
	public int getCount() {
		return articleList.length;
	}

}
