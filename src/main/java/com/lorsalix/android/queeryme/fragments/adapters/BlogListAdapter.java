/*
 * Backs a list of blog posts. refreshComplete fills the adapter from DataVault's blog list, and
 * getView binds each Blog to a reused or newly inflated row showing title, summary, blogger name
 * and an optional thumbnail. itemSelected opens an article page for the tapped post. Data arrives
 * through loadItems and refreshItems, which either report that blogs are already held or ask
 * DataVault to refresh with the calling fragment as notifier.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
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
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.Blogger;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.BlogArticleFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class BlogListAdapter extends MetaAdapter implements PrideListAdapter {
    private final String TAG = "BlogListAdapter";
    private Activity main;

    @Override public boolean showCityBar() { return false; }

    public BlogListAdapter(Activity act) {
        super(act);
        main = act;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Object rawItem = getItem(position);
        if (rawItem instanceof Blog) {
            Blog blog = (Blog) rawItem;

            // A non-null convertView is reused and only rebound, so each field below is set on
            // every call, image visibility included, to replace what the row showed before.
            if (convertView == null) {
                // Inflate a new view from the layout resource.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_blog, parent, false);
            }
            TextView titleLabel = (TextView) convertView.findViewById(R.id.title);
            titleLabel.setText(blog.getTitle());

            TextView descLabel = (TextView) convertView.findViewById(R.id.description);
            descLabel.setText(blog.getSummary());

            TextView bloggerLabel = (TextView) convertView.findViewById(R.id.blogger);
            // The blogger is looked up by id, and a missing record shows a fixed fallback name.
            Blogger blogger = DataVault.getBlogger(blog.getBloggerID());
            if (blogger != null)
                bloggerLabel.setText(blogger.getName());
            else
                bloggerLabel.setText("Unknown Blogger");

            ImageView itemImage = (ImageView) convertView.findViewById(R.id.icon);
            // Posts without an image hide the icon with GONE so the text takes its space; a
            // recycled row that had been hidden is made visible again in this branch.
            if (blog.hasImage()) {
                itemImage.setVisibility(View.VISIBLE);
                // The logo drawable shows first, and Glide then puts the downloaded picture into
                // the same view.
                itemImage.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));

                // The image URL carries the application id, the blog id and a max width of 200 as
                // query parameters.
                String url = "http://media.example/display/viewimage_story.php?appID="+ Common.APPLICATION_ID+"&id=" + blog.getId() + "&maxwidth=200";

                Glide.with(main)
                    .load(url)
                    .into(itemImage);
            }
            else
                itemImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The optional toggle, its label and the hero image are off for this list: empty text, hidden
     * option, no-op handlers.
     */
    @Override public String getOption1Text() { return ""; }
    @Override public boolean showOption1() { return false; }
    @Override public void option1Changed(boolean stat) {

    }
    @Override public boolean hasHero() { return false; }
    @Override public void loadHero(ImageView v, int maxWidth, int maxHeight) {}

    @Override
    public void itemSelected(int pos) {
        // The cast relies on every item being a Blog, which holds because refreshComplete adds
        // only DataVault's blog list.
        Blog item = (Blog) getItem(pos);
        if (item != null) {
            BlogArticleFragment frag = new BlogArticleFragment();
            Bundle args = new Bundle();
            args.putInt("blogid", item.getId());
            args.putString("title", item.getTitle());
            // The article page gets DataVault's full blog id list, not the adapter's order, along
            // with the chosen id and title.
            int[] list = DataVault.getBlogIDList();
            args.putIntArray("blogs", list);
            frag.setArguments(args);

            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        // With blogs already held, the fragment is told at once under "blogs" and false means no
        // fetch began; otherwise a refresh starts with the fragment as notifier and true is
        // returned.
        if (DataVault.hasBlogs()) {
            fragment.dataSetChanged("blogs");
            return false;
        }
        else {
            DataVault.refreshBlogs(fragment);
            return true;
        }
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshBlogs(fragment);
    }

    @Override
    public void refreshComplete() {
        // Clearing first makes a repeated refresh replace rows instead of appending duplicates.
        clear();
        addAll(DataVault.getBlogList());

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Blog List";
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier fragment, int position) {
        return false;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {}
    @Override public void onImageChosen(Uri url) {}
}
