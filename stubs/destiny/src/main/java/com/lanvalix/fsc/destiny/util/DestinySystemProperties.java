// Stand-in for Destiny's com.lanvalix.fsc.destiny.util.DestinySystemProperties (not available here).
package com.lanvalix.fsc.destiny.util;

public class DestinySystemProperties {

	/** The running Destiny version, from the system property destiny.version. */
	public static String getDestinyVersion() {
		return System.getProperty("destiny.version");
	}
}
