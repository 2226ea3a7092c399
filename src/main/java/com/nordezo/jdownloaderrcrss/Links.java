/*
 * Collects Link objects in the order added; getLinks hands out the live list.
 */
package com.nordezo.jdownloaderrcrss;

import java.util.ArrayList;

/**
 * The hoster links found in one page, in the order found.
 */
public class Links {
	private ArrayList<Link> mLinks = new ArrayList<Link>();

	public void add(Link link) {
		mLinks.add(link);
	}

	public ArrayList<Link> getLinks() {
		return mLinks;
	}
}
