/*
 * Edits the list of feed URLs kept under "rss_url" in the shared preferences file as one
 * ';'-separated string. onCreate splits that string into mLinksRss, which LinksRssAdapter shows
 * and changes in place, so adds and deletes act on the same list. Saving joins the list back,
 * commits it and returns result code 1, which the feed screen takes as its cue to reload.
 */
package com.nordezo.jdownloaderrcrss;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nordezo.jdownloaderrcpro.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ConfigRss extends ListActivity {
	private final String TAG = "ConfigRss";
	static final String PREFS = "JdownloaderRCPrefsFile";
	private ArrayList<String> mLinksRss = new ArrayList<String>();
	private LinksRssAdapter adapterLinksRss = null;
	private EditText eNewRss = null;
	SharedPreferences settings;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_rss);

		// Hack to fullscreen
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		eNewRss = (EditText)findViewById(R.id.EditTextNewRss);
		
		Button buttonAdd = (Button)findViewById(R.id.ButtonAddRss);
		buttonAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newRss = eNewRss.getText().toString();
				// Only an empty field is ignored; whitespace-only text and duplicates are added,
				// and the field is not cleared afterwards.
				if(!newRss.equals("")) {
					adapterLinksRss.addItem(newRss);
					adapterLinksRss.notifyDataSetChanged();
				}
			}
		});
		
		Button buttonSave = (Button)findViewById(R.id.ButtonSaveRss);
		buttonSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String config = null;
				
				settings = getSharedPreferences(PREFS, 0);
				SharedPreferences.Editor editor = settings.edit();
				
				// Store the feeds as a single ';'-separated string
				if (adapterLinksRss.getCount()>0) {
					for (int i = 0; i<adapterLinksRss.getCount(); i++) {
						if (config==null)
							config = (String)adapterLinksRss.getItem(i);
						else
							config = config.concat(";" + adapterLinksRss.getItem(i));
					}
					// Example: items "a/rss" and "b/rss" join to "a/rss;b/rss"; trim removes
					// whitespace only at the two ends of the joined string.
					editor.putString("rss_url", config.trim());
				} 
				else {
					// An empty list stores null, so the next load finds no string and starts with
					// an empty list.
					editor.putString("rss_url",null);
				}
				
				editor.commit();
				
				Intent in = new Intent();
				// Code 1 makes the calling screen reload its spinner; leaving without saving sends
				// no such code.
				setResult(1,in);
				finish();
			}
		});
		
		// Load rss
		settings = getSharedPreferences(PREFS, 0);
		String rssString = settings.getString("rss_url", null);
		
		if (rssString!=null) {
			// StringTokenizer drops empty pieces, so ";;" yields nothing, and a URL that itself
			// held ';' comes back as several entries.
			StringTokenizer st = new StringTokenizer(rssString,";");
			while (st.hasMoreTokens()) {
				mLinksRss.add(st.nextToken());
			}
		}
		
		if (mLinksRss != null) {
			adapterLinksRss = new LinksRssAdapter(this,mLinksRss);
		}
		setListAdapter(adapterLinksRss);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Copies the URL into the field for editing; adding it again makes a new entry and leaves
		// the original in the list.
		eNewRss.setText((String)adapterLinksRss.getItem(position));
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
}
