/*
 * Dispatches SAX events to callbacks by element path: a stack of open element names and a parallel
 * stack of text buffers grow in startElement and shrink in endElement. Each registered callback is
 * tested against the whole path at both ends of an element, in registration order, and
 * startDocument empties both stacks so one handler can parse several documents.
 */
package com.lorsalix.android.queeryme.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler of the feed parsers: keeps the path of open elements and calls each
 * registered callback whose path matches it.
 */
public class XMLActionParser extends DefaultHandler {

	private final List<XMLActionCallback> mCallbacks = new ArrayList<XMLActionCallback>();
	private final List<String> mPath = new ArrayList<String>();
	private final List<StringBuilder> mText = new ArrayList<StringBuilder>();

	public void registerCallback(XMLActionCallback callback) {
		mCallbacks.add(callback);
	}

	@Override
	public void startDocument() {
		mPath.clear();
		mText.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		mPath.add(name);
		mText.add(new StringBuilder());
		for (XMLActionCallback callback : mCallbacks) {
			if (callback.matches(mPath)) {
				callback.onElementStart(name, attributes);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (!mText.isEmpty()) {
			// Text goes only to the innermost open element, so a parent's content leaves out its
			// children's text.
			mText.get(mText.size() - 1).append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String content = mText.remove(mText.size() - 1).toString();
		for (XMLActionCallback callback : mCallbacks) {
			if (callback.matches(mPath)) {
				callback.onElementEnd(content);
			}
		}
		// Popped only after the callbacks ran, so they match the path of the element that is
		// closing.
		mPath.remove(mPath.size() - 1);
	}
}
