/*
 * Turns a list of DownloadPackage objects into list rows and nests a horizontal gallery of file
 * rows inside each one. getView fills a row with a "[in progress/total] name" label, a
 * loaded/size/speed/ETA line and a progress bar, and hands the package's PackageInfo list to a new
 * PackageFileAdapter for the gallery. Which galleries are open is kept in a map keyed by that
 * label text, so the open state survives view recycling and later calls to update.
 */
package com.nordezo.jdownloaderrc_api;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageAdapter extends BaseAdapter {

	private String fontSize = "Medium";
	private String mpackageName = null;
	private ArrayList<DownloadPackage> mListP;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Maps a row label to "VISIBLE" or "GONE"; it is created on the first getView and never
	 * cleared, so it outlives list replacements made through update.
	 */
	private HashMap<String, String> packageViewStatus = null;


	public PackageAdapter(Context context, ArrayList<DownloadPackage> aListP) {
		mContext = context;
		mListP = aListP;
		mInflater = LayoutInflater.from(mContext);
	}

	public void update(Context context, ArrayList<DownloadPackage> aListP) {
		mContext = context;
		mListP = aListP;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mListP.size();
	}
	public void setFontSize(String size) {
		this.fontSize = size;
	}

	public String getFontSize() {
		return this.fontSize;
	}

	public Object getItem(int position) {
		return mListP.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem;

		//(1) Use the convert view if it exists, else inflate the view
		if (convertView == null) {
			layoutItem = (LinearLayout) mInflater.inflate(R.layout.packageinfo,parent,false);
		}
		else {
			layoutItem = (LinearLayout) convertView;
		}

		if (this.packageViewStatus == null) {
			this.packageViewStatus = new HashMap<String, String>();
		}

		// Get the files of the package
		final ArrayList<PackageInfo> packageInfo = mListP.get(position).getPackagesInfo();
		final int nbFiles = packageInfo.size(); 

		//Get references to all of the items in layoutItem
		final TextView tv_package = (TextView)layoutItem.findViewById(R.id.packages);
		final TextView tv_info = (TextView)layoutItem.findViewById(R.id.info);
		final ProgressBar pg_percent = (ProgressBar)layoutItem.findViewById(R.id.progressbar_Horizontal);  

		// The label doubles as the map key, so two packages with the same counts and name share
		// one open state, and a package whose in-progress count changes gets a new key that starts
		// closed.
		mpackageName = "["+mListP.get(position).getPackageLinksinprogress() 
		+ "/" + mListP.get(position).getPackageLinkstotal() + "]" + " " 
		+ mListP.get(position).getPackageName();

		tv_package.setText(mpackageName);
		// Normal weight only when the in-progress count is exactly the text "0"; any other text
		// gives bold.
		if (mListP.get(position).getPackageLinksinprogress().equals("0")) {
			tv_package.setTypeface(null, Typeface.NORMAL);
		} else {
			tv_package.setTypeface(null, Typeface.BOLD);
		}
		
		// define the font size
		if (this.fontSize.equals("Little")) {
			tv_package.setTextSize(12);
			tv_info.setTextSize(8);
		} else if (this.fontSize.equals("Medium")) {
			tv_package.setTextSize(16);
			tv_info.setTextSize(12);
		} else {
			// default : Big
			tv_package.setTextSize(20);
			tv_info.setTextSize(16);
		}

		tv_info.setText(mListP.get(position).getPackageLoaded() + '/'
				+ mListP.get(position).getPackageSize() + " | "
				+ mListP.get(position).getPackageSpeed() + " | "
				+ mListP.get(position).getPackageEta() + " left");
		
		/*** manage gallery ***/
		final Gallery gallery = (Gallery) layoutItem.findViewById(R.id.GalleryFileInfo);
		
		if (packageInfo != null && nbFiles > 0 ) {
			final PackageFileAdapter fadapter = new PackageFileAdapter(mContext, packageInfo);
			// With the same setting, file rows get 8, 12 or 16, matching this row's info text for
			// Little, Medium and Big.
			fadapter.setFontSize(this.getFontSize());
			gallery.setAdapter(fadapter);
		}
		
		if (this.packageViewStatus.containsKey(mpackageName)) {
			if (this.packageViewStatus.get(mpackageName).equals("VISIBLE")) {
				gallery.setVisibility(Gallery.VISIBLE);
			} else {
				gallery.setVisibility(Gallery.GONE);
			}
		} else {
			// A label seen for the first time is recorded as closed, so each gallery starts
			// hidden.
			this.packageViewStatus.put(mpackageName, "GONE");
			gallery.setVisibility(Gallery.GONE);
		}
		
		layoutItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A package with no files ignores clicks, so its gallery stays closed; the new
				// state is saved under the label's current text, the same key getView reads.
				if (nbFiles != 0) {
					if (gallery.getVisibility() == Gallery.VISIBLE) {
						gallery.setVisibility(Gallery.GONE);
						packageViewStatus.put((String) tv_package.getText(), "GONE");
					} else {
						gallery.setVisibility(Gallery.VISIBLE);
						packageViewStatus.put((String) tv_package.getText(), "VISIBLE");
					}
				}
			}
		});
		
		// The percent text may use a comma as decimal separator: "45,7" becomes "45.7", parses to
		// 45.7 and rounds to 46.
		pg_percent.setProgress(Math.round(Float.parseFloat(mListP.get(position).getPackagePercent().replace(",", "."))));
		return (layoutItem);
	}
}
