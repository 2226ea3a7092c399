/*
 * Turns the server's XML list into a Package while a SAX parser streams it. A package element
 * opens a new DownloadPackage, copies its attributes and adds it at once. File elements met before
 * that package closes become PackageInfo entries of it. startElement and endElement share
 * mcurrentPackage, so they rely on the parser calling them in document order.
 */
package com.nordezo.jdownloaderrc_api;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description:<br>
 * SAX handler that builds a Package from the server's XML list. Each package element becomes a
 * DownloadPackage and each file element inside it a PackageInfo of that package. Values are kept
 * as the strings received.
 */
public class SaxPackageHandler extends DefaultHandler {

	/**
	 * Name of the package element, compared ignoring case. The nightly API sets "PACKAGES".
	 */
	public String TAG_PACKAGE = "package";
	private static final String TAG_FILE = "file";

	/**
	 * Filled during one parse; getPackage is complete only once parsing ends, and a handler reused
	 * for a second document keeps adding to the same Package.
	 */
	private Package mpackage = new Package();
	private DownloadPackage mcurrentPackage = null;

	public Package getPackage() {
		return mpackage;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// TAG_PACKAGE must be set before parsing starts; once it is "PACKAGES", a "package"
		// element no longer matches, which is why the stable class finds nothing in a nightly
		// list.
		if (isElement(localName, qName, TAG_PACKAGE)) {
			mcurrentPackage = new DownloadPackage();
			// Attributes.getValue returns null for a missing attribute, so absent fields stay null
			// rather than empty.
			mcurrentPackage.setPackageName(atts.getValue("package_name"));
			mcurrentPackage.setPackageLoaded(atts.getValue("package_loaded"));
			mcurrentPackage.setPackageSize(atts.getValue("package_size"));
			mcurrentPackage.setPackageSpeed(atts.getValue("package_speed"));
			mcurrentPackage.setPackageEta(atts.getValue("package_ETA"));
			mcurrentPackage.setPackageLinksinprogress(atts.getValue("package_linksinprogress"));
			mcurrentPackage.setPackageLinkstotal(atts.getValue("package_linkstotal"));
			mcurrentPackage.setPackagePercent(atts.getValue("package_percent"));
			mcurrentPackage.setPackageTodo(atts.getValue("package_todo"));
			// Added before its files are read, so the Package already holds it even if the
			// document ends early.
			mpackage.addPackage(mcurrentPackage);
		} else if (isElement(localName, qName, TAG_FILE) && mcurrentPackage != null) {
			// The null check above skips a file element that is outside any open package, for
			// example one that follows a closed package.
			PackageInfo info = new PackageInfo();
			info.setPackage(atts.getValue("file_package"));
			info.setFilename(atts.getValue("file_name"));
			info.setFilehoster(atts.getValue("file_hoster"));
			info.setPercent(atts.getValue("file_percent"));
			info.setSpeed(atts.getValue("file_speed"));
			info.setStatus(atts.getValue("file_status"));
			mcurrentPackage.addPackageInfo(info);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (isElement(localName, qName, TAG_PACKAGE)) {
			// Clearing here keeps file elements after this package from attaching to it.
			mcurrentPackage = null;
		}
	}

	// a parser that is not namespace aware gives the name in qName only
	private static boolean isElement(String localName, String qName, String tag) {
		// Example: a namespace-aware parser passes localName "package", one that is not passes ""
		// with qName "package", and both match.
		String name = (localName == null || localName.equals("")) ? qName : localName;
		return name.equalsIgnoreCase(tag);
	}
}
