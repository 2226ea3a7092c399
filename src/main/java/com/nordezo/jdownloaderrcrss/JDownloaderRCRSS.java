/*
 * Shows the items of one chosen feed. onCreate reads the ';'-separated "rss_url" preference into a
 * spinner; choosing a different entry clears the static mItems and runs DownloadRssTask, which
 * parses the feed off the main thread and fills the list with an ItemsAdapter. Tapping an item
 * opens ItemView with its title and link. The menu opens ConfigRss for a result, and a result code
 * of 1 reloads the spinner from preferences.
 */
package com.nordezo.jdownloaderrcrss;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nordezo.jdownloaderrcpro.R;
import com.nordezo.parserxml.Parser;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDownloaderRCRSS extends ListActivity {
	private final String TAG = "JDownloaderRCRSS";
	
	static final String PREFS = "JdownloaderRCPrefsFile";
	/**
	 * Static, so every instance shares it; the task writes it and onListItemClick reads items from
	 * it at the same position the adapter shows.
	 */
	private static Items mItems = null;
	private static ProgressDialog pd = null;
	private ItemsAdapter itemsAdapter = null;
	/**
	 * Starts at -1 so the first selection reported, at any position, triggers a fetch; repeated
	 * reports of the same position are ignored.
	 */
	private int selectedSpinner = -1;

	private Spinner sp;
	private final int MENU_CONFIG = 0;
	/**
	 * Passed as the request code; onActivityResult checks only the result code.
	 */
	private final int RESULT_CONFIG = 0;
	
	SharedPreferences settings;
	ArrayList<String> mLinksRss = new ArrayList<String>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_rss);
		Log.i(TAG,"onCreate Launching JDownloaderRCRSS");
		
		sp = (Spinner)findViewById(R.id.SpinnerRss);
		// Loading
		loadingRssUrlAndUpdate();
		
		
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Log.i(TAG,"SELECTED " + selectedSpinner + " == new "+ position);
				
				if (selectedSpinner!=position && mLinksRss!=null) {
					selectedSpinner = position;
					Log.i(TAG,"Selected " + position + " " + mLinksRss.get(position));
					
					// Cleared first because doInBackground fetches only when mItems is null;
					// otherwise the previous feed's items would be shown again.
					mItems = null;
					new DownloadRssTask().execute(mLinksRss.get(position));
				}
			}
			
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
		});
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	
	protected void loadingRssUrl() {
		Log.i(TAG,"loadingRssUrl");
		// A fresh list each time, so the spinner adapter built next holds only the entries now
		// saved.
		mLinksRss = new ArrayList<String>();
		
		settings = getSharedPreferences(PREFS, 0);
		String rssString = settings.getString("rss_url", null);
		
		if (rssString!=null) {
			StringTokenizer st = new StringTokenizer(rssString,";");
			while (st.hasMoreTokens()) {
				mLinksRss.add(st.nextToken());
			}
		}
	}
	
	
	protected void loadingRssUrlAndUpdate() {
		loadingRssUrl();
		Log.i(TAG,"loadingRssUrlAndUpdate");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mLinksRss);
		sp.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.addSubMenu(0, MENU_CONFIG, 0, getResources().getString(R.string.menu_config)).setIcon(R.drawable.ic_menu_preferences);
		
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
			case (MENU_CONFIG) : {
				try {
					Intent intent = new Intent(this,ConfigRss.class);
					startActivityForResult(intent,RESULT_CONFIG);
					
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Reloads the feed list once ConfigRss has saved it.
	 */
	protected void onActivityResult(int rcvdRequestCode, int resultCode, Intent data) {
		 Log.d("CheckStartActivity", "onActivityResult and resultCode = "+resultCode);

		 super.onActivityResult(rcvdRequestCode, resultCode, data);
		
		 // ConfigRss sets 1 only after saving; backing out of it gives RESULT_CANCELED, so nothing
		 // reloads.
		 if (resultCode==1) {
			 // update list
			loadingRssUrlAndUpdate();
		 }
	}
	
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this,ItemView.class);
		i.putExtra("title", mItems.getItem(position).getTitle());
		i.putExtra("link", mItems.getItem(position).getLink());
		
		startActivity(i);
	}
	
	private Items getRSS(String rssUrl) {
		Items mItems = null;
		try {
			Log.d("DEBUG","Entered:" + rssUrl);
    		Pattern 	phttp = Pattern.compile("^https?://");
			Matcher 	matcher;
			
			matcher = phttp.matcher(rssUrl); 
			if (! matcher.find()) {
				Log.i(TAG,"not maching http : adding !!");
				rssUrl = "http://"+rssUrl;
			}
			
			
			Parser parser = new Parser(rssUrl);
			mItems = parser.getItems();
			Log.i(TAG, "Size : " + mItems.size());
			
		} catch (Exception e) {
			// Exceptions are printed, not rethrown, so the caller learns of a failure only through
			// a null result.
			e.printStackTrace();
		}
		
		// Null when parsing failed. onPostExecute then keeps the earlier adapter, which
		// onPreExecute has already cleaned, and shows the unknown error.
		return mItems;
	}
	
	private class DownloadRssTask extends AsyncTask<String, Integer, Items> {
		protected void onPreExecute() {
	    	 // pd is static and replaced on each run; onPostExecute dismisses whichever dialog it
	    	 // holds by then.
	    	 pd = ProgressDialog.show(JDownloaderRCRSS.this, "Working...", "Loading Rss...", true,false);
	    	 
	    	 if (itemsAdapter!=null) {
	    		 // Empties the shown list at once, so no items of the previous feed stay visible
	    		 // while the new one loads.
	    		 itemsAdapter.clean();
	    		 itemsAdapter.notifyDataSetChanged();
	    	 }
		}
	    
	    protected Items doInBackground(String... url) {
	    	if (mItems==null) {
	    		mItems = getRSS(url[0]);
	    	}
	    	
	    	return mItems;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	        
	    }
	    
	    protected void onPostExecute(Items result) {
	    	Log.i(TAG,"onPostExecute");
			// Tests the static mItems, which holds the same value as result here.
			if (mItems!=null) {
	    		itemsAdapter = new ItemsAdapter(JDownloaderRCRSS.this,mItems.getItems());
	    	}
			else {
				Toast.makeText(JDownloaderRCRSS.this, R.string.message_error_unknown, Toast.LENGTH_LONG).show();
			}
	    	
			setListAdapter(itemsAdapter);
	    	pd.dismiss();
	    }
	}	
}
