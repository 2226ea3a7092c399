package com.nordezo.jdownloaderrc_api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Description:<br>
 * This is the class which should be used if you want to connect to a recent 
 * version of the jdownloader RC plugin.
 *              
 * <br>
 * <br>
 */
public class JDownloader_API_NIGHTLY extends Jdownloader_API {

	private static final String TAG = "JDownloader_API_NIGHTLY";

	/**
	 * Constructor
	 * 
	 * @param _ip a server ip or host name
	 * @param _port a server port
	 */
	public JDownloader_API_NIGHTLY(String _ip, int _port) {
		// ip and port must be set before the two requests below, because httpRequest builds every
		// URL from them. They are static, so this also retargets any other instance.
		super.setIpServer(_ip);
		super.setPortServer(_port);
		try {
			// Both requests run once during construction. If the server cannot be reached, the
			// exception is printed and the object is still returned.
			this.startAfterAdding(true);
			this.autoAdding(true);
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
	}

	public String setPremiumEnable(boolean activate) throws Exception {
		String bool;
		if (activate) {
			bool = "true";
		} else {
			bool = "false";		
		}
		// The path differs from the base class, which sends "/action/set/premiumenabled/true".
		// This class sends "/set/premium/true".
		return super.httpRequest("/set/premium/" + bool);
	}
	
	private String startAfterAdding(boolean start) throws Exception {
		
		// if start = true, start downloads after packages are added
		if (start) {
			return super.httpRequest("/set/grabber/startafteradding/true");
		} else 
		{
			return super.httpRequest("/set/grabber/startafteradding/false");
		}
	}
	
	private String autoAdding(boolean start) throws Exception {
		
		// if start = true, grabbed links are added automatically
		if (start) {
			return super.httpRequest("/set/grabber/autoadding/true");
		} else 
		{
			return super.httpRequest("/set/grabber/autoadding/false");
		}
	}
	
	/**
	 * Method: getDownloadCurrentCount
	 * 
	 * returns the number of the files which are in current downloads list.
	 * 
	 * @return String value of the number of current download links 
	 */
	public String getDownloadCurrentCount() throws Exception {
		return super.httpRequest("/get/downloads/current/count");

	}
	
	/**
	 * Method getDownloadFinishedCount
	 * 
	 * returns the number of the files which are in finished downloads list.  
	 * 
	 * @param none
	 * @return String value of the number of finished download links 
	 */
	public String getDownloadFinishedCount() throws Exception {
		return super.httpRequest("/get/downloads/finished/count");
	}	
	
	/**
	 * Method: getDownloadCurrentList
	 * Returns the packages which are in current downloads list.
	 * 
	 * @return Package object 
	 */
	public Package getDownloadCurrentList() throws Exception {
		return this.callService( "http://" + this.getIpServer() + ":" + this.getPortServer() + "/get/downloads/current/list");
	}
		
	/**
	 * Method : getDownloadAllList
	 * 
	 * Returns all the infos to all the packages in the download list.
	 * 
	 * @return Package object 
	 */	
	public Package getDownloadAllList()  {
		// Reads the same static ip and port that getIpServer and getPortServer return.
		return this.callService("http://" + super.ip + ":" + super.port + "/get/downloads/all/list");
	}
	
	/**
	 * Unlike the base class, this override sets no encoding on the InputSource, so the parser
	 * takes the encoding from the document itself. It returns null on any failure.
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
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support these features
			}

			//create a new DefaultHandler subclass and
			//use this to handle parse events
			myHandler = new SaxPackageHandler();
			// TAG_PACKAGE must be set before parse so the handler uses it for every event.
			myHandler.TAG_PACKAGE = "PACKAGES";
			xr.setContentHandler(myHandler);

			//get our data and pass it into the Sax Parser
			in = url.openStream();
			is = new InputSource(in);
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
