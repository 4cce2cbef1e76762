/*
 * Presents a publication as a pager with one page fragment per page. getCount is the publication's
 * page count, and getItem builds a new PublicationPageFragment holding the publication, its page
 * number and the parent fragment.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.PublicationFragment;
import com.lorsalix.android.queeryme.fragments.PublicationPageFragment;

public class PublicationSlideAdapter extends FragmentStatePagerAdapter{
	private Publication pub;
	private PublicationFragment parent;
	public PublicationSlideAdapter(Publication pub, FragmentManager fm, PublicationFragment parentFragment) {
		super(fm);
		this.pub = pub;
		parent = parentFragment;
	}	

	@Override
    public Fragment getItem(int position) {
		PublicationPageFragment ppf = new PublicationPageFragment();
		ppf.setPub(pub);
		// Pager positions start at 0 and page numbers start at 1. Position 0 is page 1, and the
		// last position, getPages()-1, is page getPages().
		ppf.setPage(position + 1);
		ppf.setParent(parent);
		return ppf;
    }

	@Override
    public int getCount() {
        return pub.getPages();
    }
	
	

}
