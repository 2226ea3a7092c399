/*
 * Holds one file within a download package: its package name, filename, hoster, percent, speed and
 * status, all kept as strings as set. PackageFileAdapter reads the filename, hoster, percent,
 * speed and status for each gallery row and parses the percent after changing a comma to a dot.
 */
package com.nordezo.jdownloaderrc_api;

/**
 * Class PackageInfo
 * Represents a DownloadFile
 *              
 * <br>
 * <br>
 */
public class PackageInfo {

	/**
	 * These fields have package access, so code in this package can read or set them without going
	 * through the accessors.
	 */
	String mpackageinfo_package;
	String mpackageinfo_filename;
	String mpackageinfo_filehoster;
	String mpackageinfo_percent;
	String mpackageinfo_speed;
	String mpackageinfo_filestatus;
	
	public String getFilehoster() {
		return mpackageinfo_filehoster;
	}
	public void setFilehoster(String mpackageinfo_filehoster) {
		this.mpackageinfo_filehoster = mpackageinfo_filehoster;
	}
	
	public String getFilename() {
		return mpackageinfo_filename;
	}
	public void setFilename(String mpackageinfo_filename) {
		this.mpackageinfo_filename = mpackageinfo_filename;
	}
	
	public String getPackage() {
		return mpackageinfo_package;
	}
	public void setPackage(String mpackageinfo_package) {
		this.mpackageinfo_package = mpackageinfo_package;
	}
	
	public String getPercent() {
		return mpackageinfo_percent;
	}
	public void setPercent(String mpackageinfo_percent) {
		this.mpackageinfo_percent = mpackageinfo_percent;
	}
	
	public String getSpeed() {
		return mpackageinfo_speed;
	}
	public void setSpeed(String mpackageinfo_speed) {
		this.mpackageinfo_speed = mpackageinfo_speed;
	}
	
	public String getStatus() {
		return mpackageinfo_filestatus;
	}
	
	public void setStatus(String mpackageinfo_filestatus) {
		this.mpackageinfo_filestatus = mpackageinfo_filestatus;
	}
}
