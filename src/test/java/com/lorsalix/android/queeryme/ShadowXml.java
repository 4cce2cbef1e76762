package com.lorsalix.android.queeryme;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.sax2.Driver;

/**
 * The host's part: a phone parses with its native expat, which Robolectric lacks, so here
 * Xml.parse hands the stream to the pull parser's SAX driver (robolectric.properties names it).
 */
@Implements(Xml.class)
public class ShadowXml {

	/**
	 * Robolectric calls this instead of the platform's Xml.parse.
	 */
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException, XmlPullParserException {
		// Driver is the XmlPull project's SAX XMLReader running on a pull parser.
		XMLReader reader = new Driver();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// The enum names use underscores where charset names use hyphens: UTF_8 becomes "UTF-8",
		// ISO_8859_1 becomes "ISO-8859-1".
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
