/*
 * A Runnable loader that also takes a filter, a progress callback and a start value, and that can
 * be reset.
 */
package com.lorsalix.android.queeryme.db;

import com.lorsalix.android.queeryme.LoadingProgressCallback;

public interface RSSReader extends Runnable {

	public void reset();
	
	public void setFilter(String filter);
	
	public void setOnProgress(LoadingProgressCallback onProgress);
	
	public void setStartElements(int start);
	
}
