/*
 * Hashes the files under a root, skipping exclusions and checking against an earlier hash list,
 * then writes the entries that differ to a timestamped report. Arguments are positional: scan
 * path, compare file, exclusion file. They default to ".", compare-hashes.txt and
 * exclude-files.txt. Any recorded scanner error or thrown exception exits with status 1 and writes
 * no report.
 */
package com.lanvalix.fss.checksum;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	public static final int ARG_SCAN_PATH = 0;
	public static final int ARG_COMPARE_FILE = 1;
	public static final int ARG_EXCLUSION_FILE = 2;
	
	public static void main(String ... args) {
	
		try {
			File root = loadRootPath(args);
			Scanner scanner = new Scanner(root);
			
			// Exclusions load before scan because the filter is built there; a null URL leaves the
			// filter null, so listFiles accepts every entry.
			scanner.loadExclusions(getExcludeFileArg(args));
			scanner.loadCompareHashes(getHashFileArg(args));
			scanner.scan();
			
			int errors = scanner.getErrors();
			if(scanner.getErrors() > 0) {
				logger.error("Scanner encountered errors " + errors);
				System.exit(1);
			}
			else {
				logger.info("Processed " + scanner.getProcessed());
				
				// kk is the 1-24 hour field, so a run just after midnight is stamped hour 24.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd-kk-mm");
				
				File reportFile = new File("./reports/hashes_" + format.format(new Date()) + ".txt");
				reportFile.getParentFile().mkdirs();
				scanner.writeOutputFile(reportFile);
				logger.info("Output file written to " + reportFile.getCanonicalPath());
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}
	
	private static File loadRootPath(String[] args) {
		return new File(args.length > ARG_SCAN_PATH ? args[ARG_SCAN_PATH] : ".");
	}
	
	/**
	 * A missing file is only logged; the null return makes the scanner run without exclusions.
	 */
	private static URL getExcludeFileArg(String[] args) throws IOException {
		URL url = null;
		File exclusionFile = new File(args.length > ARG_EXCLUSION_FILE ? args[ARG_EXCLUSION_FILE] : "exclude-files.txt");
		if(exclusionFile != null) {
			if(!exclusionFile.exists()) {
				logger.error("Could not find exclusion file " + exclusionFile.getCanonicalPath());
			}
			else {
				url = exclusionFile.toURI().toURL();
			}
		}
		return url;
	}

	private static URL getHashFileArg(String[] args) throws IOException {
		URL url = null;
		File hashFile = new File(args.length > ARG_COMPARE_FILE ? args[ARG_COMPARE_FILE] : "compare-hashes.txt");
		if(hashFile != null) {
			if(!hashFile.exists()) {
				logger.error("Could not find hash file " + hashFile.getCanonicalPath());
			}
			else {
				url = hashFile.toURI().toURL();
			}
		}
		return url;
	}
}
