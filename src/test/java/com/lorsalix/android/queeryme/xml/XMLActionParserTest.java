/*
 * Registers two callbacks on an XMLActionParser, one for the exact path rss/cities/city and one
 * with a wildcard for that element's direct children. It then parses a fixed string through an
 * XmlPull-backed SAX Driver and checks the calls in order. CDATA content arrives as plain text.
 * The child callback sees extra with empty content, since extra's only text lies one level deeper.
 * The deeper city_id, and the one directly under rss, reach neither callback.
 */
package com.lorsalix.android.queeryme.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

public class XMLActionParserTest {

	@Test
	public void callbacksGetTheirElementsByExactAndWildcardPath() throws Exception {
		final List<String> seen = new ArrayList<String>();
		XMLActionParser handler = new XMLActionParser();
		handler.registerCallback(new XMLActionCallback("rss/cities/city") {
			@Override
			public void onElementStart(String localName, Attributes attributes) {
				seen.add("start " + localName + " " + attributes.getValue("kind"));
			}

			@Override
			public void onElementEnd(String content) {
				seen.add("end city");
			}
		});
		handler.registerCallback(new XMLActionCallback("rss/cities/city/*") {
			private String mName;

			@Override
			public void onElementStart(String localName, Attributes attributes) {
				mName = localName;
			}

			@Override
			public void onElementEnd(String content) {
				seen.add(mName + "=" + content);
			}
		});

		XMLReader reader = new Driver();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(
				"<rss><cities><city kind=\"town\"><city_id>7</city_id><city_name><![CDATA[Old Port]]></city_name>"
						+ "<extra><city_id>no</city_id></extra></city></cities><city_id>no</city_id></rss>")));

		List<String> expected = new ArrayList<String>();
		expected.add("start city town");
		expected.add("city_id=7");
		expected.add("city_name=Old Port");
		expected.add("extra=");
		expected.add("end city");
		assertEquals(expected, seen);
	}
}
