package com.lanvalix.fss.security.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Platform data of the Destiny installation, read from platform.properties in the Destiny properties directory.
 */
public class PlatformProperties {
	// Directory of the Destiny installation's properties files
	private static final String PROPERTY_DIRECTORY = "DESTINY_PROPERTIES_DIRECTORY";
	/**
	 * Relative to the JVM's current directory.
	 */
	static final String DEFAULT_DIRECTORY = "../../conf";

	private Properties properties;

	PlatformProperties(Properties properties) {
		this.properties = properties;
	}

	public static PlatformProperties load() {
		return new PlatformProperties(read("platform.properties"));
	}

	/**
	 * @return the properties of the named file, empty if it can't be read
	 */
	static Properties read(String fileName) {
		Properties properties = new Properties();
		// The directory property is read again on every call.
		File file = new File(System.getProperty(PROPERTY_DIRECTORY, DEFAULT_DIRECTORY), fileName);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			properties.load(in);
		} catch (Exception ex) {
			System.err.println("Failed to read " + file.getAbsolutePath());
		} finally {
			IOHelper.closeNoThrow(in);
		}
		return properties;
	}

	public String getVendorName() {
		return properties.getProperty("vendor.name");
	}

	public String getVendorVersion() {
		return properties.getProperty("vendor.version");
	}

	public String getFscVersion() {
		return properties.getProperty("fsc.version");
	}

	/**
	 * @return the patch level installed for the Destiny version (patch.level.&lt;version&gt;), 0 if none
	 */
	public int getPatchLevel(String destinyVersion) {
		// Example: version 21.5 is looked up as patch.level.21.5. A null version gives 0.
		String patchLevel = destinyVersion == null ? null : properties.getProperty("patch.level." + destinyVersion);
		// Surrounding spaces are trimmed; a non-numeric value throws NumberFormatException.
		return patchLevel == null ? 0 : Integer.parseInt(patchLevel.trim());
	}
}
