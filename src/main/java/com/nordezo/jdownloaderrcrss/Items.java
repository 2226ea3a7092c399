/*
 * Wraps a list of Item in insertion order; getItems returns the list itself, so changes made
 * through it, such as an adapter clearing it, show here too.
 */
package com.nordezo.jdownloaderrcrss;

import java.util.ArrayList;

/**
 * The items of one feed, in the feed's order.
 */
public class Items {
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public void add(Item item) {
		mItems.add(item);
	}

	public ArrayList<Item> getItems() {
		return mItems;
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	public int size() {
		return mItems.size();
	}
}
