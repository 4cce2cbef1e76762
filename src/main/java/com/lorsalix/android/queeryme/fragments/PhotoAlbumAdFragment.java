/*
 * Shows an ad page inside a WebView, used as one page of the photo album pager. The page address
 * carries the application id and the ad network and publisher codes read from DataVault.
 * JavaScript is switched on before loading so the page's scripts can run, and the full address is
 * written to the log at error level.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

public class PhotoAlbumAdFragment extends Fragment
{
	private static final String TAG = "PhotoAlbumAdFragment";

	private WebView wv;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_album_ad, container, false);
		wv = (WebView)v.findViewById(R.id.ad);
		wv.getSettings().setJavaScriptEnabled(true);
		String url="http://www.appvendor.example/apps/"+Common.XML_VERSION+"/mobile_ad.php?appID="+Common.APPLICATION_ID+"&dfpNetworkCode="+DataVault.getAdNetworkCode()+"&dfpPublisherCode="+DataVault.getAdPublisherCode();
		wv.loadUrl(url);
		Log.e(TAG,"URL for ad is "+url);
		
        return v;
	}
}
