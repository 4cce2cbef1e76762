package com.lorsalix.android.queeryme.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that keeps the open elements on a stack; a subclass reads mStack.peek() in
 * endElement before calling super.endElement, which closes it.
 */
public class XMLElementHandler extends DefaultHandler {

	protected final Stack<XMLElement> mStack = new Stack<XMLElement>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// The name is taken as in XMLActionParser: qName when the parser gives no local name.
		mStack.push(new XMLElement(localName == null || localName.length() == 0 ? qName : localName));
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!mStack.isEmpty()) {
			// Text is added only to the innermost open element, never to its ancestors.
			mStack.peek().mText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The element popped here has received all the text read inside it.
		mStack.pop();
	}

	/** An open element: its name and the text read inside it so far. */
	public static class XMLElement {
		public final String mName;
		/**
		 * Filled only by characters in the outer class; readers see it through getText.
		 */
		private final StringBuilder mText = new StringBuilder();

		public XMLElement(String name) {
			mName = name;
		}

		public String getText() {
			return mText.toString();
		}
	}
}
