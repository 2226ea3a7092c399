/*
 * Connects to the server's stable remote-control interface; the constructor only passes host and
 * port to Jdownloader_API, which does all the work.
 */
package com.nordezo.jdownloaderrc_api;

/**
 * Description:<br>
 * This is the class which should be used if you want to connect to the stable
 * version of the jdownloader RC plugin. The base class holds its paths.
 */
public class JDownloader_API_STABLE extends Jdownloader_API {

	/**
	 * Constructor
	 * 
	 * @param _ip a server ip or host name
	 * @param _port a server port
	 */
	public JDownloader_API_STABLE(String _ip, int _port) {
		super(_ip, _port);
	}
}
