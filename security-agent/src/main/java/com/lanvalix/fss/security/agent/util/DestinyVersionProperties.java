package com.lanvalix.fss.security.agent.util;

import java.util.Properties;

/**
 * The running Destiny version, read from version.properties in the Destiny properties directory.
 */
public class DestinyVersionProperties {

	private Properties properties;

	DestinyVersionProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * An unreadable file yields empty properties, so the getter returns null instead of throwing.
	 */
	public static DestinyVersionProperties load() {
		return new DestinyVersionProperties(PlatformProperties.read("version.properties"));
	}

	public String getDestinyVersionId() {
		return properties.getProperty("destiny.version.id");
	}
}
