package com.nordezo.jdownloaderrc_api;

import java.util.ArrayList;

/**
 * Description:<br>
 * This class represents a Package object containning all the DownloadPackage objects
 *              
 */
public class Package {

	private ArrayList<DownloadPackage> mpackages =	new ArrayList<DownloadPackage>();
	
	public void addPackage(DownloadPackage p) {
		this.mpackages.add(p);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller change this Package.
	 */
	public ArrayList<DownloadPackage> getPackages() {
		return mpackages;
	}
	
	public DownloadPackage getFile(int position) {
		return this.mpackages.get(position);
	}
}
