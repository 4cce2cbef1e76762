package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the HTML passed as the "content" argument, under the "title" argument.
 */
public class HTMLViewFragment extends MetaFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// With a null base URL, relative links and images in the content have nothing to resolve
		// against.
		webView.loadDataWithBaseURL(null, getArguments().getString("content"), "text/html", "utf-8", null);
		return webView;
	}
}
