package com.nordezo.jdownloaderrcrss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;

/**
 * Backs the feed list in ConfigRss. It works on the list it was given, so additions and deletions
 * change that list directly, and ConfigRss saves from it.
 */
public class LinksRssAdapter extends BaseAdapter {
	private final String TAG="LinksRssAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> mLinks;
	
	public LinksRssAdapter(Context context, ArrayList<String> aLinks) {
		mContext = context;
		mLinks = aLinks;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/** Return the number of feed urls in the list */
	public int getCount() {
		return mLinks.size();
	}
	
	public void addItem(String item) {
		// The caller must call notifyDataSetChanged for the row to appear.
		mLinks.add(item);
	}
	
	/** Return the feed url at the index position */
	public Object getItem(int position) {
		return mLinks.get(position);
	}
	
	/** Return the position as the item id */
	public long getItemId(int position) {
		return  position;
	}
	
	
	public void clean() {
		mLinks.clear();
	}
	
	/**
	 * Get a View that displays the data to a specific position in the data
	 * set. Should never return null. If another view can be reused, which
	 * can be optional.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = null;
		
		if (convertView==null) {
			layoutItem = (LinearLayout)mInflater.inflate(R.layout.item_link_rss,parent,false);
		}
		else {
			layoutItem = (LinearLayout)convertView;
		}
		
		final String title = mLinks.get(position);
		TextView tv_title = (TextView)layoutItem.findViewById(R.id.TextViewLinkRss);
		tv_title.setText(title);
		
		Button buttonDel = (Button)layoutItem.findViewById(R.id.ButtonDelLinkRss);
		buttonDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// remove(Object) drops the first equal string. With duplicate URLs, deleting a
				// later row removes the earlier copy instead, but one copy goes either way.
				mLinks.remove(title);
				notifyDataSetChanged();
				
			}
		});
		
		
		return layoutItem;
	}

}
