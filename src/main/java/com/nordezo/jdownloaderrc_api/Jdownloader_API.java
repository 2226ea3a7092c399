package com.nordezo.jdownloaderrc_api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Description:<br>
 * This is the master class that is needed for all the version's classes. 
 * This class permits to send a request to the server and to parse the XML result. 
 * This class permits also to send the commands of the jdownloaderrc plugin. To modify
 * if you want to add other fonctions to the plugin.
 *              
 * <br>
 * <br>
 */
public class Jdownloader_API {

	private static final String TAG = "Jdownloader_API";
	/**
	 * ip and port are static, so every instance and subclass shares one server. The constructor or
	 * a setter called on any instance changes the target of all of them.
	 */
	protected static String ip;
	protected static int port;
	/**
	 * Timeouts are in milliseconds: 10 * 1000 is 10 s to connect and 30 * 1000 is 30 s per read.
	 * They are static as well, apply to every later httpRequest, and 0 means no timeout for
	 * HttpURLConnection.
	 */
	private static int connectTimeout = 10 * 1000;
	private static int readTimeout = 30 * 1000;

	/**
	 * empty constructor
	 */
	public Jdownloader_API() {

	}
	
	/**
	 * Constructor
	 * 
	 * @param _ip a server ip or host name
	 * @param _port a server port
	 */
	public Jdownloader_API(String _ip, int _port) {
		// This overwrites the shared static server for every existing instance, not just this one.
		ip = _ip;
		port = _port;
	}
	
	// Network properties
	/**
	 * Sets a server ip
	 * 
	 * @param _ip a server ip or host name
	 */
	public void setIpServer(String _ip) 
	{
		ip = _ip;
	}
	
	/**
	 * Gets the server ip
	 * 
	 * @return the server ip or host name
	 */
	public String getIpServer() 
	{
		return ip;
	}
	
	/**
	 * Sets a server port
	 * 
	 * @param _port a server port
	 */
	public void setPortServer(int _port) 
	{
		port = _port;
	}
	

	/**
	 * Gets the server port
	 * 
	 * @return An integer value for the server port.
	 */
	public int getPortServer() 
	{
		return port;
	}

	/**
	 * Sets the connect timeout
	 * 
	 * @param _timeout an integer value for the connect timeout
	 */
	public void setConnectTimeout(int _timeout) {
		connectTimeout = _timeout;
	}
	
	/**
	 * Gets the connect timeout
	 * 
	 * @return an integer value for the connect timeout
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	/**
	 * Sets the read timeout
	 * 
	 * @param _timeout an integer value for the read timeout
	 */
	public void setReadTimeout(int _timeout) {
		readTimeout = _timeout;
	}
	
	/**
	 * Gets the read timeout
	 * 
	 * @return an integer value for the read timeout
	 */
	public int getReadTimeout() {
		return readTimeout;
	}
	
	
	/**
	 * Method getSpeed
	 * 
	 * Return the current download's speed.
	 * 
	 * @param none
	 * @return String value of the current speed.
	 */
	public String getSpeed() throws Exception {
		return this.httpRequest("/get/speed");
	}
	
	/**
	 * Method getIp
	 * 
	 * @param none
	 * @return String value of the user related IP of the network's connection
	 */
	public String getIp() throws Exception {
		return this.httpRequest("/get/ip");
	}
	
	/**
	 * Method getRandomIp
	 * 
	 * Return a random IP for reconnection 
	 * 
	 * @param none
	 * @return String value returned by the server
	 */
	public String getRandomIp() throws Exception {
		return this.httpRequest("/get/randomip");
	}
	
	/**
	 * Method getConfig
	 * 
	 * Return the server configuration.
	 * 
	 * @param none
	 * @return String value returned by the server
	 */
	public String getConfig() throws Exception {
		return this.httpRequest("/get/config");
	}
	
	/**
	 * Method : getVersion
	 * 
	 * Return the app's version.
	 * 
	 * @param none
	 * @return String value of the version.
	 */
	public String getVersion() throws Exception {
		return this.httpRequest("/get/version");
	}

	/**
	 * Method getRCVersion
	 * 
	 * Return the rc version.
	 * 
	 * @param none
	 * @return String value of the rc version.
	 */
	public String getRCVersion() throws Exception {
		return this.httpRequest("/get/rcversion");
	}
	
	/**
	 * Method getSpeedLimit
	 * 
	 * Return the speed limit.
	 * 
	 * @param none
	 * @return String value of the speed limit. 
	 */
	public String getSpeedLimit() throws Exception {
		return this.httpRequest("/get/speedlimit");
	}

	/**
	 * Method getIsReconnect
	 * 
	 * @param none
	 * @return String value of the reconnection status.
	 */
	public String getIsReconnect() throws Exception {
		return this.httpRequest("/get/isreconnect");
	}

	/**
	 * Method getDownloadStatus
	 * 
	 * Return the download manager status
	 * 
	 * @param none
	 * @return String value of the downloadmanager's status
	 */
	public String getDownloadStatus() throws Exception {
		return this.httpRequest("/get/downloadstatus");
	}
	
	/**
	 * Method: getDownloadCurrentCount
	 * returns the number of the files which are in current downloads list.
	 * 
	 * @return String value of the number of current download links 
	 */
	public String getDownloadCurrentCount() throws Exception {
		return this.httpRequest("/get/downloads/currentcount");
	}
	
	/**
	 * Method: getDownloadCurrentList
	 * Returns the packages which are in current downloads list.
	 * 
	 * @return Package object 
	 */
	public Package getDownloadCurrentList() throws Exception {
		// The nightly subclass overrides this with "/get/downloads/current/list". The paths in
		// this class only match servers that use the joined form.
		return  this.callService( "http://" + ip + ":" + port + "/get/downloads/currentlist");
	}
		
	/**
	 * Method : getDownloadAllCount
	 * 
	 * Returns the number of the files which are in all downloads list. 
	 * 
	 * @param none
	 * @return String value of the number of all download links 
	 */
	public String getDownloadAllCount() throws Exception {
		return this.httpRequest("/get/downloads/allcount");
	}
	
	/**
	 * Method : getDownloadAllList
	 * 
	 * Returns all the infos to all the packages in the download list.
	 * 
	 * @return Package object 
	 */	
	public Package getDownloadAllList()  {
		return this.callService("http://" + ip + ":" + port + "/get/downloads/alllist");
	}
	
	/**
	 * Method : getDownloadFinishedCount
	 * 
	 * Returns the number of the files which are in finished downloads list.  
	 * 
	 * @param none
	 * @return String value of the number of finished download links 
	 */
	public String getDownloadFinishedCount() throws Exception {
		return this.httpRequest("/get/downloads/finishedcount");
	}
	
	
	/**
	 * Method : getDownloadFinishedList
	 * 
	 * Return all the infos to all the packages in the finished download list.
	 * 
	 * @param none
	 * @return String value returned by the server
	 */
	public String getDownloadFinishedList() throws Exception {
		return this.httpRequest("/get/downloads/finishedlist");
	}
	
	/**
	 * Method : startDownload
	 * 
	 * Starts the current jdownloader operation
	 * 
	 * @param none
	 * @return the server response
	 */
	public String startDownload() throws Exception {
		return this.httpRequest("/action/start");
	}
	
	/**
	 * Method : stopDownload
	 * 
	 * Stops the current jdownloader operation
	 * 
	 * @param none
	 * @return the server response
	 */
	public String stopDownload() throws Exception {
		return this.httpRequest("/action/stop");
	}
	
	/**
	 * Method : pauseDownload
	 * 
	 * Pauses the current jdownloader operation
	 * 
	 * @param none
	 * @return the server response
	 */
	public String pauseDownload() throws Exception {
		return this.httpRequest("/action/pause");
	}
	
	/**
	 * Method : toggleDownload
	 * 
	 * toggles the current jdownloader operation
	 * 
	 * @param none
	 * @return the server response
	 */
	public String toggleDownload() throws Exception {
		return this.httpRequest("/action/toggle");
	}
	
	/**
	 * Method: update 
	 * 
	 * Updates the jdownloader application
	 * 
	 * @param force force the update 
	 * @return the server response
	 */
	public String update(boolean force) throws Exception {
		String sforce;
		if (force) {
			sforce = "1";
		} else {
			sforce = "0";
		}
		// The flag is appended straight after "force", so true sends "/action/update/force1" and
		// false sends "/action/update/force0".
		return this.httpRequest("/action/update/force" + sforce);
	}

	/**
	 * Method : reconnect 
	 * reconnect the user's related IP to the network.
	 * 
	 * @param none
	 * @return the server response
	 */
	public String reconnect() throws Exception {
		return this.httpRequest("/action/reconnect");
	}
	
	/**
	 * Method : restart
	 * 
	 * Restarts the jdownloader application
	 * 
	 * @param none
	 * @return the server response
	 */
	public String restart() throws Exception {
		return this.httpRequest("/action/restart");
	}
	
	/**
	 * Method : shutdown
	 * 
	 * shutdown the jdownloader application
	 * 
	 * @param none
	 * @return the server response
	 */
	public String shutdown() throws Exception {
		return this.httpRequest("/action/shutdown");
	}
	
	/**
	 * Method : addLinks
	 * 
	 * Adds link to the jdownloader's list
	 * 
	 * @param links the links to add
	 * @return the server response
	 */
	public String addLinks(String links) throws Exception {
		// links is appended to the path unchanged. The caller must pass it already URL-encoded, or
		// characters like "/" or "?" change the request.
		return this.httpRequest("/action/add/links/grabber0/start1/" + links);
	}

	
	/**
	 * Method : setPremiumEnable
	 * 
	 * Enable/Disable the premium
	 * 
	 * @param activate True | False
	 * @return the server response
	 */
	public String setPremiumEnable(boolean activate) throws Exception {
		String bool;
		if (activate) {
			bool = "true";
		} else {
			bool = "false";		
		}
		return this.httpRequest("/action/set/premiumenabled/" + bool);
	}
	
	/**
	 * Method : setDownloadSpeedLimit
	 * 
	 * Description :set the download speed limit. 
	 * An empty or null limit is sent as "0".
	 * 
	 * @param limit the speed limit
	 * @return the server response
	 */
	public String setDownloadSpeedLimit(String limit) throws Exception {
		return this.httpRequest("/action/set/download/limit/" + (limit==null || limit.equals("") ? "0": limit));
	}

	
	// *** SPECIFIC JDOWNLOADER'S COMMANDS *** //
	public String setDownloadMax(String limit) throws Exception {
		// Same rule as setDownloadSpeedLimit: a null or empty limit sends
		// "/action/set/download/max/0".
		return this.httpRequest("/action/set/download/max/" + (limit==null || limit.equals("") ? "0": limit));
	}
	
	
	
	/*******************************************************************************
	*                 TOOL BOX
	 ******************************************************************************/
	
	// sends a GET request to the server and returns the first line of the response
	protected String httpRequest(String requestUrl) throws Exception {
		//create the connection

		String text="";
		String addr = "http://" + ip + ":" + port + requestUrl;
		URL url = new URL(addr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		
		try {
			conn.connect();
			
			//use the connection
			BufferedReader reader;
			// For an error status (4xx or 5xx), HttpURLConnection throws IOException here, so callers
			// get an exception instead of the error body.
			InputStream in = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			// Only the first line of the response is returned. An empty body gives null.
			text = reader.readLine();
		} finally {
			// Also after an error status or a timeout, so the connection and its stream are released.
			conn.disconnect();
		}
		return (text);
	}
	
	/**
	 * Returns null on any failure (bad URL, network error, parse error). Every Throwable is caught
	 * and printed, so callers must check for null.
	 */
	protected Package callService(String serviceLocation) {
		URL url;
		Package mpackage = null;

		InputSource is = null;
		SAXParserFactory spf = null;
		SAXParser sp = null;
		XMLReader xr = null;
		SaxPackageHandler myHandler = null;
		InputStream in = null;
		
		try {
			url = new URL(serviceLocation);
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();

			//get the XMLReader of the SAXParser we created
			xr = sp.getXMLReader();

			// do not resolve external entities
			try {
				// These are set before parsing. If the parser rejects them, parsing still goes on
				// with its default entity handling.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support these features
			}

			//create a new DefaultHandler subclass and
			//use this to handle parse events
			myHandler = new SaxPackageHandler();
			// The handler must be attached before parse, because it builds the Package from the
			// parse events.
			xr.setContentHandler(myHandler);

			//get our data and pass it into the Sax Parser
			in = url.openStream();
			is = new InputSource(in);
			// The parser is told that the response bytes are ISO-8859-1, in place of detecting the
			// encoding from the document.
			is.setEncoding("ISO-8859-1");
			xr.parse(is);
			
			// get the Package object
			mpackage = myHandler.getPackage();
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			// The stream is closed whether the parse worked or not.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return mpackage;
	}
	
}
