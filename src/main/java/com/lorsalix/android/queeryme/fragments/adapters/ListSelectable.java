/*
 * Contract for a tapped row position and a refresh against a ListFragment.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import com.lorsalix.android.queeryme.fragments.ListFragment;

public interface ListSelectable {
	void itemSelected(int position);
	void refreshItems(ListFragment fragment);
}
