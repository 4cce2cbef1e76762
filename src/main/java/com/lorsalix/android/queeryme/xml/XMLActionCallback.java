package com.lorsalix.android.queeryme.xml;

import org.xml.sax.Attributes;

/**
 * A callback of XMLActionParser, called for each element whose path matches its own:
 * "rss/cities/city", where "*" stands for any one element name.
 */
public abstract class XMLActionCallback {

	private final String[] mPath;

	public XMLActionCallback(String path) {
		// A leading slash gives an empty first name: "/rss/city" splits into "", "rss" and "city",
		// three names, and the empty one matches no named element.
		mPath = path.trim().split("/");
	}

	/** The element opens. */
	public void onElementStart(String localName, Attributes attributes) {
	}

	/** The element closes, with its text. */
	public void onElementEnd(String content) {
	}

	boolean matches(java.util.List<String> path) {
		// Only paths of the same depth match, so "rss/cities" is not called for the cities'
		// children.
		if (path.size() != mPath.length) {
			return false;
		}
		for (int i = 0; i < mPath.length; i++) {
			if (!mPath[i].equals("*") && !mPath[i].equals(path.get(i))) {
				return false;
			}
		}
		return true;
	}
}
