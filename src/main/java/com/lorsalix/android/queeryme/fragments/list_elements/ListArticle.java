package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.db.Database;

import java.text.SimpleDateFormat;

/**
 * A whole news story: title, author and date, its picture with caption and source, the body, then its comments.
 */
public class ListArticle extends ListElement {
	public Article article;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		Context context = adapter.getContext();
		LinearLayout row = newRow(context);
		// the reader's chosen text size (16 when none is saved) sizes the body; the rest follow it
		int fontSize = PreferenceManager.getDefaultSharedPreferences(context).getInt("font_size", 16);
		// The title is 4 larger than the body, the byline 3 smaller and the caption 4 smaller.
		// With the default 16 that gives 20, 13 and 12.
		addText(row, article.getTitle(), fontSize + 4, true);

		String byline = new SimpleDateFormat("MMM dd, yyyy").format(article.getPubDate());
		if (isSet(article.getAuthor())) {
			// Author and credential go on their own line above the date. The credential is shown
			// only together with an author.
			byline = article.getAuthor() + (isSet(article.getCredential()) ? ", " + article.getCredential() : "") + "\n" + byline;
		}
		addText(row, byline, fontSize - 3, false);

		if (article.hasImage()) {
			ImageView iv = new ImageView(context);
			iv.setAdjustViewBounds(true);
			row.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			String url = "http://images.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID + "&id=" + article.getId() + "&maxwidth=640";
			Glide.with(context).load(url).into(iv);
			String caption = isSet(article.getImageCaption()) ? article.getImageCaption() : "";
			if (isSet(article.getImageSource())) {
				// The caption is HTML, with the source set in italics after two spaces. With only
				// a source, the caption starts with those spaces.
				caption += "  <i>" + article.getImageSource() + "</i>";
			}
			// No caption line is added when neither caption nor source is set.
			if (caption.length() > 0) {
				addText(row, Html.fromHtml(caption), fontSize - 4, false);
			}
		}

		TextView body = addText(row, Html.fromHtml(article.getBody()), fontSize, false);
		// Without LinkMovementMethod, links in the body would render but not respond to taps.
		body.setMovementMethod(LinkMovementMethod.getInstance());

		// the readers' comments, each in the comment template
		String comments = Database.loadComments(context, "" + article.getId());
		// An empty string means no comments, and no line is added.
		if (comments.length() > 0) {
			addText(row, Html.fromHtml(Utils.escapeEdgeHTML(comments)), fontSize - 3, false);
		}
		return row;
	}

	// the feeds send missing values as empty or as the text "null"
	private static boolean isSet(String s) {
		return s != null && s.length() > 0 && !s.equals("null");
	}
}
