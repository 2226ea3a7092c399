/*
 * Adapts a list of Item to a list view. The count, items and ids come straight from the list
 * passed in, and each row is a TextView inflated from item_rss that shows the title. The adapter
 * keeps that list, not a copy, so clean() empties the caller's list as well.
 */
package com.nordezo.jdownloaderrcrss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;

/**
 * Backs the feed's item list in JDownloaderRCRSS, one row per item showing its title.
 */
public class ItemsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Item> mItems;

	public ItemsAdapter(Context context, ArrayList<Item> aItems) {
		mContext = context;
		// Kept by reference, so the caller's later changes to the list show up in getCount and
		// getView.
		mItems = aItems;
		mInflater = LayoutInflater.from(mContext);
	}

	/** Return the number of items in the list */
	public int getCount() {
		return mItems.size();
	}

	/** Return the item at the index position */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/** Return the position as the item id */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the list itself, which is also the caller's list.
	 */
	public void clean() {
		mItems.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_title;

		if (convertView == null) {
			// item_rss must have a TextView as its root, because the inflated view is cast to one.
			tv_title = (TextView)mInflater.inflate(R.layout.item_rss, parent, false);
		}
		else {
			// A recycled row is reused as it is; only its text is replaced.
			tv_title = (TextView)convertView;
		}
		tv_title.setText(mItems.get(position).getTitle());
		return tv_title;
	}
}
