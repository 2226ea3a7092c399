/*
 * Holds one feed item's title and link as plain strings; either is null when Parser found no such
 * element.
 */
package com.nordezo.jdownloaderrcrss;

/**
 * One feed item: its title and the link of its page.
 */
public class Item {
	private String mTitle;
	private String mLink;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}
}
