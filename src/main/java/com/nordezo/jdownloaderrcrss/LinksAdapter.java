package com.nordezo.jdownloaderrcrss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.JDownloaderRCClient;
import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;

/**
 * Lists extracted links, each with an Add button that passes the link to
 * JDownloaderRCClient.addLinks and disables that button once the server took it.
 */
public class LinksAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Link> mLinks;
	
	public LinksAdapter(Context context, ArrayList<Link> aLinks) {
		mContext = context;
		mLinks = aLinks;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/** Return the number of links in the list */
	public int getCount() {
		return mLinks.size();
	}
	
	/** Return the link at the index position */
	public Object getItem(int position) {
		return mLinks.get(position);
	}
	
	/** Return the position as the item id */
	public long getItemId(int position) {
		return  position;
	}
	
	/**
	 * Get a View that displays the data to a specific position in the data
	 * set. Should never return null. If another view can be reused, which
	 * can be optional.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutItem = null;
		
		// Rows are recycled. Text and click listener are set again on every call, so a reused row
		// never keeps another row's link.
		if (convertView==null) {
			layoutItem = (LinearLayout)mInflater.inflate(R.layout.item_link,parent,false);
		}
		else {
			layoutItem = (LinearLayout)convertView;
		}
		
		final String link = mLinks.get(position).getLink();
		TextView tv_link = (TextView)layoutItem.findViewById(R.id.TextViewLink);
		tv_link.setText(link);
		
		final Button buttonAdd = (Button)layoutItem.findViewById(R.id.ButtonAddLink);
		// The new listener and enabled state replace those from the row's previous use. The link
		// it captures is the one at the current position.
		buttonAdd.setEnabled(true);
		buttonAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (JDownloaderRCClient.addLinks(link))
					buttonAdd.setEnabled(false);
			}
		});
		
		// show image
		ImageView iv = (ImageView)layoutItem.findViewById(R.id.ImageViewIcon);
		// These type strings must equal those set in ItemView.extractLink. Types are distinct, so
		// at most one branch applies.
		if (mLinks.get(position).getType().equals("filesonic")) {
			iv.setImageResource(R.drawable.filesonic);
		}
		
		if (mLinks.get(position).getType().equals("fileserve")) {
			iv.setImageResource(R.drawable.fileserve);
		}
		
		if (mLinks.get(position).getType().equals("filefactory")) { 
			iv.setImageResource(R.drawable.filefactory);
		}
	
		if (mLinks.get(position).getType().equals("duckload")) { 
			iv.setImageResource(R.drawable.duckload);
		}
		
		if (mLinks.get(position).getType().equals("hotfile")) { 
			iv.setImageResource(R.drawable.hotfile);
		}
		
		if (mLinks.get(position).getType().equals("uploading")) { 
			iv.setImageResource(R.drawable.uploading);
		}
		
		if (mLinks.get(position).getType().equals("dlprotect")) { 
			iv.setImageResource(R.drawable.dlprotect);
		}
		
		if (mLinks.get(position).getType().equals("megaupload")) { 
			iv.setImageResource(R.drawable.megaupload);
		}
		
		if (mLinks.get(position).getType().equals("linksafe")) { 
			iv.setImageResource(R.drawable.linksafe);
		}
		
		if (mLinks.get(position).getType().equals("netload")) { 
			iv.setImageResource(R.drawable.netload);
		}
		return layoutItem;
	}

}
