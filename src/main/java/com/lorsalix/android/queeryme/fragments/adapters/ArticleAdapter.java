/*
 * Shows a single article as a one-row list. The constructor looks the article up in DataVault by
 * id. loadItems reports the "article" data set as changed at once. refreshComplete replaces the
 * contents with one ListArticle that wraps the stored article, and getView lets that element build
 * its own view.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.list_elements.ListArticle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;

public class ArticleAdapter extends MetaAdapter {

	private final String TAG = "EventAdapter";
	private Article article;
	private Activity main;

	public ArticleAdapter(Activity context, int articleId) {
		super(context);
		main = context;
		// Fetched once here, so refreshComplete always rebuilds from this same object rather than
		// looking the article up again.
		article = DataVault.getArticle(articleId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view is recycled: every ListElement row gets a fresh view from its create call, and
		// any other item hands back convertView untouched.
		Object item = getItem(position);
		if (item instanceof ListElement) {
			ListElement element = (ListElement) item;
			convertView = element.create(this, parent);
		}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// The article is already in hand from the constructor, so nothing is fetched and false is
		// returned right after the notification.
		fragment.dataSetChanged("article");
		return false;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
	}

	@Override
	public boolean isRefreshable() {
		return false;
	}

	@Override
	public void refreshComplete() {
		clear();
		// clear() runs first, so repeated refreshes still leave exactly one article row.
		ListArticle la = new ListArticle();
		la.article = article;
		add(la);
		notifyDataSetChanged();
	}

	@Override
	public void onImageChosen(Uri imageUri) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


}
