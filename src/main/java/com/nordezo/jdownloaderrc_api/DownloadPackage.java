package com.nordezo.jdownloaderrc_api;

import java.util.ArrayList;

/**
 * Description:<br>
 * This class represents a DownloadPackage object.
 *              
 */
public class DownloadPackage {
	
	/**
	 * Created empty for each instance, so getPackagesInfo never returns null, and entries keep the
	 * order in which addPackageInfo was called.
	 */
	private ArrayList<PackageInfo> mpackageinfos =	new ArrayList<PackageInfo>();
	private String mpackage_name;
	private String mpackage_loaded;
	private String mpackage_size;
	private String mpackage_speed;
	private String mpackage_eta;
	private String mpackage_linksinprogress;
	private String mpackage_linkstotal;
	private String mpackage_percent;
	private String mpackage_todo;

	
	public void addPackageInfo(PackageInfo pi) {
		this.mpackageinfos.add(pi);
	}
	
	public ArrayList<PackageInfo> getPackagesInfo() {
		// Returns the live list rather than a copy, so changes made through it show up in this
		// package and in any adapter holding it.
		return mpackageinfos;
	}
	
	public PackageInfo getFile(int position) {
		// Throws IndexOutOfBoundsException when position is negative or not below the number of
		// added entries.
		return this.mpackageinfos.get(position);
	}
	
	public String getPackageEta() {
		return mpackage_eta;
	}
	public void setPackageEta(String mpackage_eta) {
		this.mpackage_eta = mpackage_eta;
	}
	
	public String getPackageLinksinprogress() {
		return mpackage_linksinprogress;
	}
	public void setPackageLinksinprogress(String mpackage_linksinprogress) {
		this.mpackage_linksinprogress = mpackage_linksinprogress;
	}
	
	public String getPackageLinkstotal() {
		return mpackage_linkstotal;
	}
	public void setPackageLinkstotal(String mpackage_linkstotal) {
		this.mpackage_linkstotal = mpackage_linkstotal;
	}
	
	public String getPackageLoaded() {
		return mpackage_loaded;
	}
	public void setPackageLoaded(String mpackage_loaded) {
		this.mpackage_loaded = mpackage_loaded;
	}
	
	public String getPackageName() {
		return mpackage_name;
	}
	public void setPackageName(String mpackage_name) {
		this.mpackage_name = mpackage_name;
	}
	
	public String getPackagePercent() {
		return mpackage_percent;
	}
	public void setPackagePercent(String mpackage_percent) {
		this.mpackage_percent= mpackage_percent;
	}
	
	public String getPackageSize() {
		return mpackage_size;
	}
	public void setPackageSize(String mpackage_size) {
		this.mpackage_size = mpackage_size;
	}
	
	public String getPackageSpeed() {
		return mpackage_speed;
	}
	public void setPackageSpeed(String mpackage_speed) {
		this.mpackage_speed= mpackage_speed;
	}
	
	public String getPackageTodo() {
		return mpackage_todo;
	}
	public void setPackageTodo(String mpackage_todo) {
		this.mpackage_todo = mpackage_todo;
	}

}
