package com.lanvalix.fss.security.agent.analysis;

import com.lanvalix.fss.security.agent.util.AgentHelper;
import com.lanvalix.fss.security.agent.util.AutoUpdateHelper;
import com.lanvalix.fss.security.agent.util.DelayStartTask;
import com.lanvalix.fss.security.agent.util.IOHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the suspect URL and file patterns. Each set is replaced whole through its AtomicReference,
 * so readers see either the old set or the new one, never one being filled. A timer refreshes both
 * sets from the autoupdate server and reschedules itself from the cache-control max-age.
 */
public class QuarantineAnalyzer implements DelayStartTask.Listener {
	
	public interface Listener {
		void notifyFilesChanged();
	}
	
	/**
	 * A static lock shared by get() and checkForUpdate, so two update runs never overlap, even
	 * across instances.
	 */
	private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};
	
	static final String HEADER_CACHE_CONTROL = "cache-control";
	/**
	 * 86400 seconds, one day. Used whenever the server gives no usable max-age.
	 */
	static final long DEFAULT_DOWNLOAD_INTERVAL_SECONDS = 60 * 60 * 24;
	
	private static QuarantineAnalyzer singletonAnalyzer = null;

	private AtomicReference<Set<QuarantineMatcher>> suspectUrls = new AtomicReference<Set<QuarantineMatcher>>(new TreeSet<QuarantineMatcher>());
	private AtomicReference<Set<QuarantineMatcher>> suspectFiles = new AtomicReference<Set<QuarantineMatcher>>(new TreeSet<QuarantineMatcher>());
	private Timer timer = null;
	private String fileChecksum;
	private List<Listener> fileChangeListeners = new ArrayList<Listener>();
	
	QuarantineAnalyzer() {	}
	
	/**
	 * A null candidate throws here. QuarantineMatcher.matches also trims and lower-cases.
	 */
	public boolean isSuspectUrl(String candidate) {
		return matches(suspectUrls.get(), candidate.toLowerCase());
	}
	
	public boolean hasUrlsToCheck() {
		Set<QuarantineMatcher> set = suspectUrls.get(); 
		return set != null && !set.isEmpty();
	}
	
	public boolean isSuspectFile(String path) {
		return matches(suspectFiles.get(), path.toLowerCase());
	}
	
	public boolean hasFilesToCheck() {
		Set<QuarantineMatcher> set = suspectFiles.get();
		return set != null && !set.isEmpty();
	}
	
	public Set<QuarantineMatcher> getSuspectFiles() {
		return suspectFiles.get();
	}
	
	public Set<QuarantineMatcher> getSuspectUrls() {
		return suspectUrls.get();
	}
	
	/**
	 * Finds all matching patterns for the given path
	 * @param path
	 * @return the matchers that match the path
	 */
	public Collection<QuarantineMatcher> findFileMatchers(String path) {
		// The path is not lower-cased here, unlike in isSuspectFile, but QuarantineMatcher.matches
		// trims and lower-cases it anyway.
		List<QuarantineMatcher> matched = new ArrayList<QuarantineMatcher>();
		
		Set<QuarantineMatcher> candidates = suspectFiles.get();
		if(candidates != null) {
			for(QuarantineMatcher fileMatcher : candidates) {
				if(fileMatcher.matches(path)) {
					matched.add(fileMatcher);
				}
			}
		}
		
		return matched;
	}
	
	public void addFileChangeListener(Listener listener) {
		fileChangeListeners.add(listener);
	}
	
	private boolean matches(Collection<QuarantineMatcher> patterns, String candidate) {
		if (patterns != null) { // being lenient
			for (QuarantineMatcher pattern : patterns) {
				boolean matches = pattern.matches(candidate);
				if (matches) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void start() {
		// Cancels the download timer when the JVM shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				QuarantineAnalyzer.this.stop();
			}
		});
		
		// Set time to wait before autoupdate... if we don't do this, autoupdate will conflict with destiny startup
		scheduleUpdate(AgentHelper.getStartupActionDelay());
	}

	/**
	 * Called back by the DelayStartTask that scheduleUpdate creates. Every run ends by scheduling
	 * the next one.
	 */
	public void notifyStart() {
		checkForUpdate();
	}

	private void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public void setSupsectUrls(String urlList) throws Exception {
		Set<QuarantineMatcher> suspectUrls = new TreeSet<QuarantineMatcher>();
		// A locally given list is not signature-checked. A list with no usable lines leaves an
		// empty set, and then hasUrlsToCheck returns false.
		loadPatterns(null, new ByteArrayInputStream(urlList.getBytes("UTF-8")), suspectUrls, true);		
		this.suspectUrls.set(suspectUrls);
	}
	
	public void setSuspectFiles(String fileList) throws Exception {
		Set<QuarantineMatcher> suspectFiles = new TreeSet<QuarantineMatcher>();
		loadPatterns(null, new ByteArrayInputStream(fileList.getBytes("UTF-8")), suspectFiles, true);		
		this.suspectFiles.set(suspectFiles);
	}

	void scheduleUpdate(long delayMillis) {
		try {
			// A cancelled Timer accepts no new tasks, so each schedule needs a fresh one. The
			// finally makes sure the new timer exists even if cancel throws. It is a daemon so it
			// never keeps the JVM alive.
			if (timer != null) {
				timer.cancel();
			}
		} finally {
			timer = new Timer("Quarantine download timer", true);
			timer.schedule(new DelayStartTask(this), delayMillis);
		}
	}

	HttpURLConnection openConnection(URL url) throws IOException {
		return AutoUpdateHelper.connect(url, "GET");
	}

	void checkForUpdate() {
		synchronized (syncToken) {
			long nextScheduledCheckSeconds = -1L;
			try {
				// a list that can't be downloaded or verified leaves the previous one in force
				Set<QuarantineMatcher> suspectFiles = new TreeSet<QuarantineMatcher>(this.suspectFiles.get());
				Set<QuarantineMatcher> suspectUrls = new TreeSet<QuarantineMatcher>(this.suspectUrls.get());
				
				long fileTimeToLiveSeconds = downloadAndProcess(suspectFiles, "/autoupdate/agent/quarantine/files");
				long urlTimeToLiveSeconds = downloadAndProcess(suspectUrls, "/autoupdate/agent/quarantine/urls");
				// The next check follows the shorter lifetime. If either is -1, the minimum is -1
				// and the finally falls back to a day. For example, 3600 and -1 give -1, which
				// becomes 86400.
				nextScheduledCheckSeconds = Math.min(fileTimeToLiveSeconds, urlTimeToLiveSeconds);
				
				// Both sets are published even when one download failed. The failed one is just an
				// unchanged copy of its previous set.
				this.suspectFiles.set(suspectFiles);
				this.suspectUrls.set(suspectUrls);
				
				// Listeners fire only when the file set's digest changes. The first successful run
				// always fires, because fileChecksum starts null. URL changes never notify.
				String fileChecksum = checksum(suspectFiles);
				if(!fileChecksum.equals(this.fileChecksum)) {
					this.fileChecksum = fileChecksum;
					for(Listener listener : fileChangeListeners) {
						listener.notifyFilesChanged();
					}
				}
			} catch (Exception ex) {
				System.err.println("Failed to download quarantine files");
				ex.printStackTrace();
			} finally {
				// An exception also lands here with -1, so even a failed run schedules another one
				// a day later.
				if(nextScheduledCheckSeconds == -1) {
					// if no time-to-live value can be gleaned from the server, run it again in 24 hours.
					nextScheduledCheckSeconds = DEFAULT_DOWNLOAD_INTERVAL_SECONDS;
				} 
				scheduleUpdate(nextScheduledCheckSeconds * 1000);
				System.out.println("Finished downloading quarantine files and urls.  Next scheduled check at " + AgentHelper.convertRelativeMillisToDisplayableDate(nextScheduledCheckSeconds * 1000));
			}
		}
	}
	
	/**
	 * Generates a checksum from a set of quarantine matchers.  Will be used to
	 * determine if the list of blacklisted files has changed.
	 * @param matchers
	 * @return upper-case hex SHA-256 digest of the matchers' regexes
	 * @throws NoSuchAlgorithmException
	 */
	private String checksum(Set<QuarantineMatcher> matchers) throws NoSuchAlgorithmException {
		// create checksum to determine if quarantine matchers have changed
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// The TreeSet iterates in regex order, so the same patterns give the same digest whatever
		// order they were downloaded in.
		for(QuarantineMatcher matcher : matchers) {
			md.update((matcher.getRegex() + "\n").getBytes());
		}
		byte[] data = md.digest();
		StringBuilder builder = new StringBuilder();
		for(byte b : data) {
			// & 0xFF makes the byte unsigned, and single digits get a leading zero. For example,
			// 0x0a becomes "0A".
			String str = Integer.toHexString(b & 0xFF);
			if(str.length() < 2) {
				builder.append("0");
			}
			builder.append(str.toUpperCase());
		}
		return builder.toString();
	}
	
	/**
	 * Downloads quarantine information from the given path and loads it into the
	 * given set of patterns, which keeps its patterns unless the download succeeds and verifies
	 * @param patterns
	 * @param path
	 * @return long int representing the number of seconds until the next update
	 */
	private long downloadAndProcess(Set<QuarantineMatcher> patterns, String path) {
		// -1 means no lifetime is known.
		long timeToLive = -1L;
		HttpURLConnection conn = null;
		InputStream is = null;
		URL url = null;
		try {
			url = AutoUpdateHelper.getAbsoluateUrl(path);
			System.out.println("Processing " + url.toString());
			conn = openConnection(url);
			if (conn == null) {
				System.err.println("Failed to open connection with autoupdate server " + url);
			} else {
				int statusCode = conn.getResponseCode();
				// Any status other than 200, including 304, leaves the set untouched and returns
				// -1.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					System.err.println("Failed to download from " + url + " Status: " + statusCode);
				} else {
					// The lifetime is read before the body, so it still counts when the body then
					// fails verification or loading.
					timeToLive = getTimeToLive(conn);
					is = conn.getInputStream();					
					loadPatterns(url, is, patterns, false);
				}
			}
		} catch (Exception ex) {
			System.err.println("Failed to download quarantine information from " + url);
			ex.printStackTrace();
			return timeToLive;
		} finally {
			IOHelper.closeNoThrow(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return timeToLive;
	}
	
	/**
	 * Process input stream contents, given as a list of quarantine expressions, one per line;
	 * contents that pass the signature check replace the patterns of the set
	 * @param downloadUrl
	 * @param is
	 * @param patterns
	 * @param skipSignatureCheck
	 * @throws Exception
	 */
	private void loadPatterns(URL downloadUrl, InputStream is, Set<QuarantineMatcher> patterns, boolean skipSignatureCheck) throws Exception {
		BufferedReader r = null;
		try {
			String contents = new String(IOHelper.readStream(is), "UTF-8");
			// The signature is always evaluated; its result matters only when skipSignatureCheck
			// is false. Rejected content leaves the patterns as they were.
			if(!validateSignature(contents) && !skipSignatureCheck) {
				System.err.println("Contents of URL " + downloadUrl + " failed digital signing.  Skipping.");
			} else {
				// The set is cleared only after verification. Content that verifies but has no
				// usable line leaves the set empty.
				patterns.clear();
				r = new BufferedReader(new StringReader(contents));
				String line = null;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped. An unrecognised
					// expression is reported and dropped without stopping the load.
					if (line.length() > 0 && !line.startsWith("#")) {			
						QuarantineMatcher pattern = QuarantineMatcher.create(line);
						if(pattern == null) {
							System.err.println("Unknown quarantine expression \"" + line + "\" in \"" + downloadUrl + "\"");
						} else {			
							patterns.add(pattern);
						}
					} 
				}
			}
		} finally {
			IOHelper.closeNoThrow(r);
		}
	}
	
	/**
	 * Validates the signature of the given text contents
	 * @param contents
	 * @return true if the signature is valid
	 * @throws Exception
	 */
	protected boolean validateSignature(String contents) throws Exception {
		return AutoUpdateHelper.validateFileSignature(contents);
	}

	private long getTimeToLive(HttpURLConnection conn) {
		String headerValue = conn.getHeaderField(HEADER_CACHE_CONTROL);

		if (headerValue != null) {
			// Directives are split on commas, and the first max-age that parses wins. For example,
			// "no-cache, max-age=3600" gives 3600. A non-numeric max-age moves on to the next
			// directive.
			String[] parts = headerValue.split("\\,");
			for (String part : parts) {
				int index = part.toLowerCase().indexOf("max-age=");
				if (index != -1) {
					try {
						// 8 is the length of "max-age=".
						return Long.parseLong(part.substring(index + 8).trim());
					} catch (Exception ex) {
						// Eating this - try parsing the next expression
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Lazily created under syncToken. The package-private constructor still lets other instances
	 * be made directly.
	 */
	public static QuarantineAnalyzer get() {
		synchronized (syncToken) {
			if (singletonAnalyzer == null) {
				singletonAnalyzer = new QuarantineAnalyzer();
			}
		}
		return singletonAnalyzer;
	}
}
