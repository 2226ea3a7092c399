/*
 * Pairs a hoster link with its type string; both fields are null until set.
 */
package com.nordezo.jdownloaderrcrss;

/**
 * A hoster link found in an item's page, with its type (the hoster's name).
 */
public class Link {
	private String mLink;
	private String mType;

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}
}
