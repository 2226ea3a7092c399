package com.nordezo.jdownloaderrcrss;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.nordezo.jdownloaderrcpro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shows one feed item and lists the links found in the page it points to, one row per quoted token
 * that starts with a known host prefix.
 */
public class ItemView extends ListActivity {
	private static String TAG = "ItemView";
	/**
	 * mLinks belongs to this instance, so a task started by an earlier instance (before a rotation)
	 * fills that instance's list. pd is static, so every instance shares it. Each onCreate replaces
	 * both before starting its task.
	 */
	private Links mLinks = null;
	private static ProgressDialog pd = null;
	private final int MENU_OPEN = 0;
	private final int MAX_REDIRECTS = 20;
	private int mRedirects = 0;
	private String url = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_view);
		
		Intent i = getIntent();
		String title = i.getStringExtra("title");
		url = i.getStringExtra("link");
		
		TextView tv_title = (TextView)findViewById(R.id.TextViewItemTitle);
		tv_title.setText(title);
		
		// The dialog cannot be cancelled. Only onPostExecute dismisses it.
		pd = ProgressDialog.show(this, "Working...", "Loading Data...", true, false);
		mLinks = new Links();
		new DownloadLinksTask().execute(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.addSubMenu(0, MENU_OPEN, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_more);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
			case (MENU_OPEN) : {
				if (url==null) {
					return true;
				}
				
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri )); 
	
				return true;
			}
			
		}

		return false;
	}
	 
	/**
	 * Fetches url and appends matching links to mLinks. Returns "result" once a body has been
	 * read. Returns null for a non-200 response without a Location header, or for a response
	 * without a body, or once more than MAX_REDIRECTS Locations were followed. Network and read
	 * errors propagate as IOException. The client is closed on every way out.
	 */
	public String extractLink(String url) throws IOException {
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		HttpParams httpParameters = httpclient.getParams();
		
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
		
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is checked for Location, not only redirects. When several
			// Location headers are present the last one is followed, through a recursive call counted
			// in mRedirects.
			if (statusCode != HttpStatus.SC_OK) {  
				// Follow the last redirect location, if any
				Header[] headers = response.getHeaders("Location");
				if (headers!=null && headers.length!=0 && mRedirects++ < MAX_REDIRECTS) {
					String newUrl = headers[headers.length-1].getValue();
					return extractLink(newUrl);
				} 
				else {
					return null;
				}
			}
		
			HttpEntity entity = response.getEntity();
			if (entity != null) { 
				InputStream instream = entity.getContent(); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			
				String line = null;
			
				// Every pattern is anchored at the start of a token. Their unescaped '.' matches any
				// character. Patterns without a trailing ".*" still match a longer URL, because find()
				// only needs the prefix.
				Pattern pfilefactory = Pattern.compile("^http://www.filefactory.*");
				Pattern pfileserve = Pattern.compile("^http://www.fileserve.*");
				Pattern pfilesonic= Pattern.compile("^http://www.filesonic.*");
				Pattern pduckload = Pattern.compile("^http://www.duckload.com.*");
				Pattern photfile = Pattern.compile("^http://(www.)?hotfile.com.*");
				Pattern puploading = Pattern.compile("^http://(www.)?uploading.com");
				Pattern pdlprotect = Pattern.compile("^http://www.dl-protect.com");
				Pattern pmegaupload = Pattern.compile("^http://www.megaupload.com");
				Pattern plinksafe = Pattern.compile("^http://linksafe.me");
				Pattern pnetload = Pattern.compile("^http://(www.)?netload.in");
				Matcher matcher;
			
				while ((line = reader.readLine())!= null) {
					// Splitting on '"' turns quoted attribute values into separate tokens. A link is
					// found only if it begins right after a double quote or at the start of a line.
					StringTokenizer st = new StringTokenizer(line,"\"");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						// http://www.filefactory
						matcher = pfilefactory.matcher(token); 
						// With '^' anchoring, find() succeeds at most once per token. Each token
						// therefore adds at most one Link per pattern, but the same URL appearing
						// twice in the page is added twice.
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("filefactory");
							mLinks.add(mlink);
						}
					
						matcher = pfileserve.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("fileserve");
							mLinks.add(mlink);
						}
					
						matcher = pfilesonic.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("filesonic");
							mLinks.add(mlink);
						}
					
						// http://www.duckload.com
						matcher = pduckload.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("duckload");
							mLinks.add(mlink);
						}
					
						//http://www.hotfile.com
						matcher = photfile.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("hotfile");
							mLinks.add(mlink);
						}
					
						// http://www.uploading
						matcher = puploading.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("uploading");
							mLinks.add(mlink);
						}
					
						// http://www.dl-protect
						matcher = pdlprotect.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("dlprotect");
							mLinks.add(mlink);
						}
					
						// http://www.megaupload
						matcher = pmegaupload.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("megaupload");
							mLinks.add(mlink);
						}
					
						// http://linksafe.me
						matcher = plinksafe.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("linksafe");
							mLinks.add(mlink);
						}
					
						// http://netload.in
						matcher = pnetload.matcher(token);
						while(matcher.find()) {
							Link mlink = new Link();
							mlink.setLink(token);
							mlink.setType("netload");
							mLinks.add(mlink);
						}
					} // While Tokenizer
				} // While Read line
				instream.close();
				return "result";
			} // endif getEntity
			return null;
		} finally {
			httpclient.close();
		}
	} // public String extractLink(String url) throws IOException 
	
	private class DownloadLinksTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			
		}
	    
	    protected String doInBackground(String... url) {
	    	String errorMessage = null;
	    	
	    	try {
	    		// This task returns null on success. A page that could not be read, or an exception
	    		// without a message, gives the unknown error; any other exception gives its message.
	    		if (extractLink(url[0]) == null)
	    			errorMessage = getResources().getString(R.string.message_error_unknown);
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    		errorMessage = e.getMessage();
	    		if (errorMessage == null)
	    			errorMessage = getResources().getString(R.string.message_error_unknown);
	    	}
	    	
	    	return errorMessage;
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	        
	    }
	    
	    protected void onPostExecute(String result) {
	    	if (result!=null) {
				AlertDialog alertDialog = new AlertDialog.Builder(ItemView.this).create();
				alertDialog.setTitle("Loading error");
				alertDialog.setMessage(result);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					     
				   }
				});
				alertDialog.show();
			}
	    	
	    	LinksAdapter adapter = null;
	    	// The list is shown even after an error, with whatever links were collected before it.
	    	if (mLinks!=null) {
	    		adapter = new LinksAdapter(ItemView.this,mLinks.getLinks());
	    	}
	    	setListAdapter(adapter);
	    	pd.dismiss();
	    }
	}
}
