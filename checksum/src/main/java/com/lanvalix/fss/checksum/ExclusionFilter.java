/*
 * Decides, while a directory is listed, which entries the scan skips, using an exclusion map keyed
 * by paths relative to the scan root. A key mapped to null drops that exact path. A key mapped to
 * regex filters drops any entry beneath that directory whose bare name fully matches one of them.
 * If the path cannot be made canonical, the entry is dropped and the scanner's error count goes
 * up.
 */
package com.lanvalix.fss.checksum;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExclusionFilter implements FilenameFilter {
	private static final Logger logger = LoggerFactory.getLogger(ExclusionFilter.class);
	private Scanner scanner = null;
	private Map<String,String[]> exclusions = null;
	/**
	 * Length of the root's absolute path, cut from each path to form keys; a root of /data gives
	 * 5, so /data/logs becomes /logs.
	 */
	private int rootIndent;
	
	public ExclusionFilter(Scanner scanner, Map<String,String[]> exclusions, int rootIndent) {
		this.scanner = scanner;
		this.exclusions = exclusions;
		this.rootIndent = rootIndent;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		try {
			File file = new File(dir, name).getCanonicalFile();
	
			// an entry without filters excludes the path itself
			String normalizedPath = file.getAbsolutePath().substring(rootIndent);
			if(exclusions.containsKey(normalizedPath) && exclusions.get(normalizedPath) == null) {
				logger.debug("Skipping : " + file.getAbsolutePath());
				return false;
			}
			
			// filters of any ancestor directory below the root apply to the name
			while((file = file.getParentFile()) != null) {
				String path = file.getAbsolutePath();
				// Only ancestors strictly below the root are consulted, so neither the root nor
				// any directory above it can supply filters.
				if(path.length() > rootIndent) {
					String[] filters = exclusions.get(path.substring(rootIndent));
					if(filters != null) {
						for(String filter : filters) {
							if(name.matches(filter)) {
								logger.debug("Skipping : " + new File(dir, name).getAbsolutePath());
								return false;						
							}
						}
					}
				}
			}
			return true;
		}
		catch(IOException ex) {
			logger.error("Failed to filter file candidates", ex);
			scanner.incrementErrors();
		}
		return false;
	}

}
