/*
 * Callback for loading progress: the step reached, the total and a message.
 */
package com.lorsalix.android.queeryme;

public interface LoadingProgressCallback {
	public void setProgress(int current, int total, String message);
}
