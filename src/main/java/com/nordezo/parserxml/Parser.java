/*
 * The constructor does the whole download and DOM parse on the calling thread, so creating a
 * Parser blocks until the feed is read. getItems then returns the items in document order, each
 * with its title and link text trimmed, or null where the element was absent.
 */
package com.nordezo.parserxml;

import com.nordezo.jdownloaderrcrss.Item;
import com.nordezo.jdownloaderrcrss.Items;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches an RSS feed and reads its items: each item element with its title and link.
 * Any failure (network, bad XML) is thrown to the caller.
 */
public class Parser {
	private Items mItems = new Items();

	public Parser(String url) throws Exception {
		// The stream is opened before the try, so a failed open throws with nothing to close.
		InputStream in = new URL(url).openStream();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(in);
			// Searches the whole document, so item elements at any depth count, in document order.
			NodeList nodes = doc.getElementsByTagName("item");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element)nodes.item(i);
				Item item = new Item();
				item.setTitle(childText(element, "title"));
				item.setLink(childText(element, "link"));
				mItems.add(item);
			}
		} finally {
			// Closed even when parsing fails; the parse exception still reaches the caller.
			in.close();
		}
	}

	public Items getItems() {
		return mItems;
	}

	// text of the first child element with that name, or null
	private String childText(Element element, String name) {
		// getElementsByTagName looks at all descendants in document order, so the first match may
		// sit deeper than a direct child.
		NodeList nodes = element.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		// Surrounding whitespace is trimmed; for example, a link written on its own indented line
		// comes out bare.
		return nodes.item(0).getTextContent().trim();
	}
}
