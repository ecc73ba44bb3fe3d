/*
 * Walks a directory tree depth-first and SHA-256 hashes each file that passes the exclusion
 * filter. It keeps only those files whose hash differs from the loaded comparison list, keyed by
 * path relative to the root. Callers load exclusions and compare hashes, then scan, then check
 * errors and write the report. Per-file failures are counted, not thrown, and the filter reports
 * its own failures through incrementErrors.
 */
package com.lanvalix.fss.checksum;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scanner {
	private static final Logger logger = LoggerFactory.getLogger(Scanner.class);
	/**
	 * Files with no compare entry or a different hash, keyed by relative path such as /sub/a.txt.
	 */
	private Map<String,Hash> hashes = null;
	/**
	 * One 4096-byte buffer shared by every computeHash call.
	 */
	private byte[] buffer = null;
	private int processed = 0;
	private int errors = 0;
	private File root = null;
	private Map<String,Hash> compareHashes= null;
	private ExclusionFilter exclusionFilter = null;
	
	public Scanner(File root) throws IOException {
		this.root = root.getCanonicalFile();
		hashes = new HashMap<String,Hash>();
		compareHashes = new HashMap<String,Hash>();
		buffer = new byte[4096];
	}
	
	public void scan() throws Exception {
		recurse(root, root);
	}
	
	private void recurse(File root, File f) {
		if(f.isFile()) {
			addEntry(root, f);
		}
		else {
			File[] children = f.listFiles(exclusionFilter);
			if(children != null) {
				for(File child : children) {
					recurse(root, child);
				}
			}
		}
	}

	private void addEntry(File root, File f) {
		try {
			String rootPath = root.getCanonicalPath();
			String fullPath = f.getCanonicalPath();
			// Cuts the canonical root prefix, so /data/sub/a.txt under /data becomes /sub/a.txt,
			// the key form the compare file and report use.
			String subPath = fullPath.substring(rootPath.length());
			boolean match = false;
			
			Hash hash = computeHash(f);
			
			if(compareHashes != null) {
				Hash compare = compareHashes.get(subPath);
				// A file missing from the compare list yields null, which never equals a Hash, so
				// new files count as discrepancies.
				match = hash.equals(compare);
			} 
			
			if(!match) {
				logger.info("Discrepency : " + fullPath);
				hashes.put(subPath, hash);
			}
			else {
				logger.debug("Identical : " + fullPath);
			}
			
			processed++;
		}
		catch(Exception ex) {
			logger.error("Failed to add entry " + f.getAbsolutePath(), ex);
			errors++;
		}
	}
	
	public void loadExclusions(URL url) throws IOException {
		Map<String,String[]> exclusions = new HashMap<String,String[]>();
		if(url != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(url.openStream()));
				
				String line = reader.readLine();
				while(line != null) {
					// A line without '=' excludes that path itself; "dir=a.*, b.*" gives trimmed
					// regex filters; more than one '=' is logged and skipped.
					String[] parts = line.split("\\=");
					parts[0] = parts[0].trim();
					if(parts.length == 2) {
						String[] filters = parts[1].split(",");
						for(int i=0; i<filters.length; i++) {
							filters[i] = filters[i].trim();
						}
						exclusions.put(parts[0], filters);
					}
					else if(parts.length == 1) {
						exclusions.put(parts[0], null);
					}
					else {
						logger.error("corrupt entry in exclude file.  \"" + line + "\"");
					}
					
					line = reader.readLine();
				}
			}
			finally {
				if(reader != null) {
					reader.close();
				}	
			}
			
			exclusionFilter = new ExclusionFilter(this, exclusions, root.getAbsolutePath().length());
		}
	}

	public void loadCompareHashes(URL url) throws IOException {
		if(url != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(url.openStream()));
				
				String line = reader.readLine();
				while(line != null) {
					// Each line is path=hex digest, the format writeOutputFile produces.
					String[] parts = line.split("\\=");
					if(parts.length == 2) {
						compareHashes.put(parts[0].trim(), new Hash(parts[1].trim()));
					}
					else {
						logger.error("corrupt entry in hash file.  \"" + line + "\"");
					}
					
					line = reader.readLine();
				}
			}
			finally {
				if(reader != null) {
					reader.close();
				}	
			}
		}
	}

	
	public void writeOutputFile(File reportFile) throws Exception {
		
		Writer writer = null;
		
		try {
			writer = new BufferedWriter(new FileWriter(reportFile));
			for(Map.Entry<String, Hash> entry : hashes.entrySet()) {
				// CRLF endings; order follows the HashMap, not the tree.
				writer.write(entry.getKey() + "=" + entry.getValue().toString() + "\r\n");
			}
		}
		finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
	
	private Hash computeHash(File f) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		
		FileInputStream fis = null;
		Hash hash = null;
		try {
			fis = new FileInputStream(f);
			
			int nread = 0; 
			// Chunked reads keep large files from being held in memory whole.
			while ((nread = fis.read(buffer)) != -1) {
				md.update(buffer, 0, nread);
			}
			
			hash = new Hash(md.digest());
		}
		finally {
			if(fis != null) {
				fis.close();
			}
		}
		
		return hash;
	}

	public Map<String, Hash> getHashes() {
		return hashes;
	}

	public int getProcessed() {
		return processed;
	}

	public int getErrors() {
		return errors;
	}

	public int incrementErrors() {
		return ++errors;
	}
	
	
}
