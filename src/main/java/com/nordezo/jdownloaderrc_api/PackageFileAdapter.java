/*
 * Supplies one row per PackageInfo for the gallery that PackageAdapter nests inside each package
 * row. getView reuses or inflates a packagefileinfo layout, picks one text size from the font
 * setting, then fills the filename, hoster, percent, speed and status values and gives each value
 * and its label that size. The percent text drives both a "%" label and a progress bar.
 */
package com.nordezo.jdownloaderrc_api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;

public class PackageFileAdapter extends BaseAdapter {

	private String fontSize = "Medium";
	/**
	 * Held by reference; PackageAdapter passes the package's live PackageInfo list, so the row
	 * count follows that list.
	 */
	private ArrayList<PackageInfo> mListF;
	private LayoutInflater mInflater;
	private Context mContext;
	
	// Constructor
	public PackageFileAdapter(Context context, ArrayList<PackageInfo> aListF) {
		
		mContext = context;
		mListF = aListF;
		mInflater = LayoutInflater.from(mContext);
	}

	//The number of items in the list is determined by the number of files
	// in our file list.  
	public int getCount() {
		
		return mListF.size();
	}
	
	/**
	 * Takes effect on the next getView; PackageAdapter sets it before attaching this adapter to
	 * the gallery.
	 */
	public void setFontSize(String size) {
		this.fontSize = size;
	}
	
	public String getFontSize() {
		return this.fontSize;
	}

	public Object getItem(int position) {
		
		return mListF.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Returns a pretty view of a packageFile
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout layoutItem;
		
		//(1) Use the convert view if it exists, else inflate the view
		if (convertView == null)
			layoutItem = (LinearLayout) mInflater.inflate(R.layout.packagefileinfo,
					parent, false);
		else
			layoutItem = (LinearLayout) convertView;
		
		//(2) Choose the text size from the font size setting
		int _fontSize = 8;
		
		// "Little" and any unrecognised value keep the default of 8, whereas PackageAdapter treats
		// unknown values as Big; "Medium" gives 12 and "Big" gives 16.
		if (this.fontSize.equals("Medium")) {
			_fontSize = 12;
		} else if (this.fontSize.equals("Big")) {
			_fontSize = 16;
		} 
		
		// complete files descriptions
		final TextView tv_info_filename = (TextView) layoutItem.findViewById(R.id.info_filename);
		tv_info_filename.setText(mListF.get(position).getFilename());
		tv_info_filename.setTextSize(_fontSize);
		
		final TextView tv_info_filehostname = (TextView) layoutItem.findViewById(R.id.info_filehoster);
		tv_info_filehostname.setText(mListF.get(position).getFilehoster());
		tv_info_filehostname.setTextSize(_fontSize);
		
		final TextView tv_info_filepercent = (TextView) layoutItem.findViewById(R.id.info_filepercent);
		// The raw text is shown with "%" appended, so "45,7" displays as "45,7%" while the bar
		// below gets the parsed value.
		tv_info_filepercent.setText(mListF.get(position).getPercent() + "%");
		tv_info_filepercent.setTextSize(_fontSize);
		
		final ProgressBar pg_info_filepercent = (ProgressBar) layoutItem.findViewById(R.id.ProgressBarFilePercent);  
		// Replacing the comma lets Float.parseFloat read decimal-comma text: "45,7" becomes 45.7
		// and rounds to 46, and "99,5" rounds to 100.
		pg_info_filepercent.setProgress( Math.round( Float.parseFloat( mListF.get(position).getPercent().replace(",", ".") )   )   );
		
		final TextView tv_info_filespeed = (TextView) layoutItem.findViewById(R.id.info_filespeed);
		tv_info_filespeed.setText(mListF.get(position).getSpeed());
		tv_info_filespeed.setTextSize(_fontSize);
		
		final TextView tv_info_filestatus = (TextView) layoutItem.findViewById(R.id.info_filestatus);
		tv_info_filestatus.setText(mListF.get(position).getStatus());
		tv_info_filestatus.setTextSize(_fontSize);
		
		// Labels are resized on each call because a reused convertView keeps whatever size was set
		// on it before.
		TextView tv = (TextView) layoutItem.findViewById(R.id.label_filehoster);
		tv.setTextSize(_fontSize);
		tv = (TextView) layoutItem.findViewById(R.id.label_filename);
		tv.setTextSize(_fontSize);
		tv = (TextView) layoutItem.findViewById(R.id.label_filepercent);
		tv.setTextSize(_fontSize);
		tv = (TextView) layoutItem.findViewById(R.id.label_filespeed);
		tv.setTextSize(_fontSize);
		tv = (TextView) layoutItem.findViewById(R.id.label_filestatus);
		tv.setTextSize(_fontSize);
		
		
		return (layoutItem);
	}
}
