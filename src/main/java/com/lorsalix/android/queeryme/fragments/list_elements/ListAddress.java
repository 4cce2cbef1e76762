package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A place's name (if any) over its address; a tap shows the address in the maps app.
 */
public class ListAddress extends ListLink {
	public String name;
	public String address;

	@Override
	protected CharSequence getText() {
		// With no name, the row shows only the address.
		return name != null ? name + "\n" + address : address;
	}

	@Override
	protected boolean isLink() {
		return true;
	}

	@Override
	protected void open(Context context) {
		// Encoding keeps spaces, '&' and '#' in the address from breaking the geo query. For
		// example, "12 Main St" becomes "12%20Main%20St".
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
