// Stand-in for the libxml2 JNI bridge (a native library with no Maven Central package): the same
// two XPath checks on an HTML page, done with jsoup (org.jsoup:jsoup) and the platform's XPath.
package com.xml.libxml2;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LibXml2Jni
{
	/**
	 * @return true if the XPath expression selects at least one node of the HTML page
	 */
	public static boolean getIsHtmlNodeExists(String html, String xpath)
	{
		return select(html, xpath).getLength() > 0;
	}

	/**
	 * @return true if the XPath expression selects a node (element, attribute or text) of the HTML
	 * page whose text, trimmed, equals value
	 */
	public static boolean getIsHtmlNodeWithValueExists(String html, String xpath, String value)
	{
		NodeList nodes = select(html, xpath);
		for (int i = 0; i < nodes.getLength(); i++) {
			String text = nodes.item(i).getTextContent();
			if (text != null && text.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static NodeList select(String html, String xpath)
	{
		W3CDom w3c = new W3CDom().namespaceAware(false);
		Document doc = w3c.fromJsoup(Jsoup.parse(html == null ? "" : html));
		return w3c.selectXpath(xpath, doc);
	}
}
