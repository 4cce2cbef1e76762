/*
 * Lists the articles of one channel for the current city. loadItems and refreshItems both ask
 * DataVault to refresh articles for MainActivity's city code and this channel, handing over the
 * notifier. expandList asks for more from a start offset. refreshComplete copies DataVault's
 * article list into the adapter. getView draws hero articles as a single large image and other
 * articles as headline rows. Selecting an article opens an ArticleFragment in the main content
 * frame.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.DataVault.DataSetNotifier;
import com.lorsalix.android.queeryme.fragments.ArticleFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class ArticleListAdapter extends MetaAdapter implements PrideListAdapter {

	private final String TAG = "NewsListAdapter";

	/**
	 * Sent with every DataVault article request, so two adapters with different channels fill from
	 * separate requests.
	 */
	private int channel;
	private Activity main;
	private Article hero = null;

	public ArticleListAdapter(Activity context, int ch) {
		super(context);
		channel = 0;
		main = context;
		channel = ch;
	}

	@Override
	public boolean showCityBar() {
		return true;
	}

	@Override
	public boolean showOption1() {
		return false;
	}

	@Override
	public String getOption1Text() {
		return "";
	}

	@Override
	public void option1Changed(boolean newState) {
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Each row is inflated fresh rather than reusing convertView; items that are not Articles
		// return convertView unchanged.
		Object o = getItem(pos);
		if (o instanceof Article) {
			Article a = (Article) o;
			// A hero article shows only a full-width image, and its image variant depends on
			// orientation: landscape and portrait ask for different images of the same article id.
			if (a.isHero()) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_hero, parent, false);
				ImageView ic = (ImageView) convertView.findViewById(R.id.icon);
				// Clears the freshly inflated icon so it stays blank until Glide's load arrives.
				ic.setImageResource(android.R.color.transparent);
				String URL;
				if (main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					URL = "http://images.example/display/viewimage_story_A1.php?id=" + a.getId();
				} else {  // portrait
					URL = "http://images.example/display/viewimage_story_M1.php?id=" + a.getId();
				}
				Glide
						.with(main)
						.load(URL)
						.into(ic);

			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_headline, parent, false);

				TextView tv = (TextView) convertView.findViewById(R.id.title);
				tv.setText(a.getTitle());

				tv = (TextView) convertView.findViewById(R.id.description);
				tv.setText(a.getSummary());

				TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				// Formats the publication date as a month abbreviation, a two-digit day and a
				// four-digit year, in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
				subtitle.setText(sdf.format(a.getPubDate()));

				ImageView ic = (ImageView) convertView.findViewById(R.id.icon);
				// Articles with an image show the logo as a placeholder until Glide replaces it,
				// at a capped width of 200. Articles without one hide the icon with GONE so it
				// takes no space.
				if (a.hasImage()) {
					ic.setVisibility(View.VISIBLE);
					ic.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
					String URL = "http://images.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID + "&id=" + a.getId() + "&maxwidth=200";
					Glide
							.with(main)
							.load(URL)
							.into(ic);

				} else {
					ic.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		// The cast relies on refreshComplete adding nothing but Articles to this adapter.
		Article a = (Article) getItem(position);
		if (a != null) {
			ArticleFragment ff = new ArticleFragment();
			Bundle fargs = new Bundle();
			fargs.putInt("storyid", a.getId());
			fargs.putString("title", a.getTitle());
			// This is DataVault's whole article id list, not this adapter's rows, passed together
			// with the chosen story id.
			int list[] = DataVault.getArticleIDList();
			fargs.putIntArray("stories", list);
			ff.setArguments(fargs);
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
			// Added to the back stack so that Back returns to this list.
			fm.beginTransaction().replace(R.id.content_frame, ff).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public boolean loadItems(DataSetNotifier fragment) {
		// Returns true because the result is reported later through the notifier given to
		// DataVault, not here.
		DataVault.refreshArticles(fragment, MainActivity.getCityCode(), channel);
		return true;
	}

	@Override
	public void refreshItems(DataSetNotifier fragment) {
		DataVault.refreshArticles(fragment, MainActivity.getCityCode(), channel);
	}

	@Override
	public void refreshComplete() {
		clear();
		// Rebuilt in full from DataVault each time, so the rows mirror whatever DataVault
		// currently holds.
		List<Article> articles = DataVault.getArticleList();
		addAll(articles);
		notifyDataSetChanged();
	}

	@Override
	public String getListTitle() {
		return "Article List";
	}

	@Override
	public boolean expandList(DataSetNotifier fragment, int start) {
		// start is passed through unchanged as the offset for the next batch.
		DataVault.loadMoreArticles(fragment, MainActivity.getCityCode(), channel, start);
		return true;
	}

	@Override
	public void onImageChosen(Uri imageUri) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
