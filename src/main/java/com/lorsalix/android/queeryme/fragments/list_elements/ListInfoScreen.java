/*
 * Shows an info screen's HTML in a WebView with JavaScript enabled and exposes an object named
 * "interface" to the page's scripts. A page call to launchChild opens another screen through
 * ScreensLoader, and onload is accepted but does nothing.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.lorsalix.android.queeryme.fragments.ScreensLoader;

/**
 * An info screen's page, filled into its HTML template (text). Tapping one of its child screens
 * opens that screen, as on the info screen itself.
 */
public class ListInfoScreen extends ListElement {
	public String text;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		// The adapter's context must be an Activity for this cast and for ScreensLoader.
		final Activity activity = (Activity) adapter.getContext();
		final WebView wv = new WebView(activity);
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void onload() {
			}

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void launchChild(final String childID) {
				// Script calls arrive on a WebView background thread, so the screen is loaded from
				// a task posted to the view's thread.
				wv.post(new Runnable() {
					public void run() {
						// childID comes from the page as text; a value that is not a number makes
						// parseInt throw a NumberFormatException.
						ScreensLoader.loadScreen(activity, Integer.parseInt(childID), null);
					}
				});
			}
		}, "interface");
		// With no base URL, relative links in the template have nothing to resolve against;
		// about:blank is the history URL.
		wv.loadDataWithBaseURL(null, text, "text/html", "UTF-8", "about:blank");
		return wv;
	}
}
