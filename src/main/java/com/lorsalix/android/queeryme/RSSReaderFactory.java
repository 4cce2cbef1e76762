package com.lorsalix.android.queeryme;

import com.lorsalix.android.queeryme.db.RSSReader;

/**
 * Interface for creating instances of RSSReader.
 */
public interface RSSReaderFactory {
	/**
	 * Each call is expected to provide a reader for the caller's use.
	 */
	RSSReader createRSSReader();
}
