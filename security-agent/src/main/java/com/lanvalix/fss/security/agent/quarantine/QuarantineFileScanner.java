package com.lanvalix.fss.security.agent.quarantine;

import com.lanvalix.fss.security.agent.analysis.QuarantineAnalyzer;
import com.lanvalix.fss.security.agent.util.AgentHelper;
import com.lanvalix.fss.security.agent.util.AutoUpdateHelper;
import com.lanvalix.fss.security.agent.util.DelayStartTask;
import com.lanvalix.fss.security.agent.util.IOHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Periodically scans the working directory for suspect files to remove. Files are placed into a single encrypted zip, the
 * contents of which are then removed from the system, and each quarantined file is reported to the update server.
 */
public class QuarantineFileScanner implements DelayStartTask.Listener, QuarantineAnalyzer.Listener, Runnable {

	// The working directory to scan
	static final String PROPERTY_WORKING_DIRECTORY = "QUARANTINE_SCANNER_WORKING_DIRECTORY";
	/**
	 * Relative to the JVM's current directory. It is resolved only once, in the constructor, so
	 * later changes to the property are not seen.
	 */
	static final String DEFAULT_WORKING_DIRECTORY = "../..";
	// The 24 hour clock time (i.e. 2 PM -> 14) to scan
	static final String PROPERTY_SCHEDULED_HOUR = "QUARANTINE_SCANNER_SCHEDULED_HOUR";
	/**
	 * Read on every calculateNextScanTime call, so a changed property applies from the next
	 * scheduling on.
	 */
	static final int DEFAULT_SCHEDULED_HOUR = 2;

	/**
	 * Lock held while scanning and quarantining
	 */
	private Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1;
	};
	/**
	 * The instance that builds a listing of suspect files
	 */
	private QuarantineAnalyzer analyzer = null;
	/**
	 * The timer that fires the scan
	 */
	private Timer timer = null;
	/**
	 * True if we're currently in the midst of scanning the file system
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * True if the scanner should terminate when the scan is complete, false otherwise
	 */
	private AtomicBoolean stop = new AtomicBoolean(true);
	/**
	 * The millisecond number of last scan
	 */
	private long lastScanMillis = -1;
	/**
	 * The base directory to scan
	 */
	private String workingDirectory = null;

	/**
	 * Constructor
	 */
	public QuarantineFileScanner(QuarantineAnalyzer analyzer) {
		this.analyzer = analyzer;
		// Fixed here; both the walk and the relative paths matched against the blacklist start
		// from this value.
		this.workingDirectory = getWorkingDirectory();
	}

	/**
	 * Turns on the file scanner, scheduling the first scan after the startup action delay
	 */
	public void start() {
		start(0L);
	}

	/**
	 * Turns on file scanner, schedules the next scan in delay + startup action delay milliseconds
	 * 
	 * @param delay
	 *            Delay in milliseconds
	 */
	public void start(long delay) {
		if (stop.get()) {
			// The hook calls stop(), which returns without action if the scanner is already
			// stopped.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					QuarantineFileScanner.this.stop();
				}
			});
			// Cleared before scheduling so that run() does not return early when the timer fires.
			stop.set(false);
			// Example: the default start-up delay of 300000 ms plus a delay of 0 puts the first
			// scan five minutes after start.
			scheduleScan(AgentHelper.getStartupActionDelay() + delay);
			System.out.println("Quarantine file scanner initialized");
		}
	}

	/**
	 * Turns off the scanner, cancelling any scheduled future scans, and setting the stopped flag to true. Note: if scanner is currently running, after the
	 * active scan completes it will terminate and not schedule a follow up scan
	 */
	public void stop() {
		// Only a started scanner cancels its timer; a second call does nothing.
		if (!stop.get()) {
			if (timer != null) {
				timer.cancel();
			}
			stop.set(true);
			System.out.println("Quarantine file scanner terminiated");
		}
	}

	/**
	 * Execute full file system scan, and post results to the update server. Must not preempt another running thread
	 */
	@Override
	public void run() {
		// The stop check and compareAndSet make overlapping triggers (timer, blacklist change)
		// return at once instead of starting a second scan.
		if (!stop.get() && running.compareAndSet(false, true)) {
			System.out.println("Beginning quarantine file scan");
			List<File> quarantineList = new ArrayList<File>();

			try {
				// With no file signatures loaded nothing can match, so the walk is skipped, but a
				// follow-up scan is still scheduled below.
				if (analyzer.hasFilesToCheck()) {
					// Held across the walk, the archiving and the report, per the field's
					// contract.
					synchronized (syncToken) {
						scanForQuarantineFiles(new File(workingDirectory), quarantineList);
						// Archives and deletes the suspect files; errors are logged and not rethrown
						List<QuarantineFile> quarantineFiles = QuarantineHelper.quarantineFiles(workingDirectory, quarantineList, System
								.currentTimeMillis());
						notifyUpdateServer(quarantineFiles);
					}
				} else {
					System.out.println("No quarantine files found for scan.  Skipping.");
				}
			} finally {
				// Recorded even if the scan threw, so the next scan moves to the next day rather
				// than retrying at once.
				lastScanMillis = System.currentTimeMillis();
				if (!stop.get()) {
					// Replaces the current timer. A scan that was stopped part-way schedules
					// nothing.
					scheduleScan();
				}
				// Cleared last, so a trigger arriving while the next scan is being scheduled is
				// still rejected.
				running.set(false);
				System.out.println("Completed quarantine file scan.  Found (" + quarantineList.size() + ")");
			}
		}
	}

	/**
	 * @see DelayStartTask.Listener#notifyStart()
	 */
	@Override
	public void notifyStart() {
		performScan();
	}

	/**
	 * @see QuarantineAnalyzer.Listener#notifyFilesChanged()
	 */
	@Override
	public void notifyFilesChanged() {
		System.out.println("New file signatures detected in blacklist.  Performing quarantine scan now.");
		performScan();
	}

	/**
	 * @return Time in milliseconds of last scan
	 */
	public long getLastScanMillis() {
		return lastScanMillis;
	}

	/**
	 * @return True if the scanner is stopped, false otherwise
	 */
	public boolean isStopped() {
		return stop.get();
	}

	/**
	 * Sets the stopped flag. If true, a running scan stops early and no follow-up scan is scheduled
	 * 
	 * @param stopped
	 *            True to stop the scanner, false otherwise
	 */
	void setStopped(boolean stopped) {
		stop.set(stopped);
	}

	/**
	 * Sets the time in milliseconds of the last scan
	 */
	void setLastScanMillis(long lastScanMillis) {
		this.lastScanMillis = lastScanMillis;
	}

	/**
	 * Perform the next scan immediately in a dedicated (non-blocking) thread
	 */
	void performScan() {
		// Gives the timer thread or analyzer callback back at once; run() rejects the thread if a
		// scan is already in progress.
		new Thread(this, "Quarantine file system scanner").start();
	}

	/**
	 * Schedule the next scan based on lastScanMillis
	 */
	void scheduleScan() {
		long delayMillis = 0;
		// A lastScanMillis of zero or less (never scanned, -1) schedules the scan immediately.
		if (lastScanMillis > 0) {
			// Example: a scan ending at 15:30 with hour 2 gives 02:00 the next day, a delay of
			// 10.5 hours measured from the scan's end.
			delayMillis = calculateNextScanTime(lastScanMillis) - lastScanMillis;
		}
		scheduleScan(delayMillis);
	}

	/**
	 * Schedule the next scan using specified delay
	 * 
	 * Note: will cancel active scheduled jobs
	 * 
	 * @param delayMillis
	 *            Time in milliseconds until the scan executes
	 */
	void scheduleScan(long delayMillis) {
		try {
			// Timer.cancel drops the pending task, and a cancelled Timer cannot accept new tasks,
			// hence the new one below.
			if (timer != null) {
				timer.cancel();
			}
		} finally {
			// Daemon thread, so a pending scan does not keep the JVM alive.
			timer = new Timer("Quarantine file scanner timer", true);
			timer.schedule(new DelayStartTask(this), delayMillis);
			System.out.println("Quarantine file scanner scheduled to run again at " + AgentHelper.convertRelativeMillisToDisplayableDate(delayMillis));
		}
	}

	/**
	 * Calculate the next scheduled scan time: the scheduled hour of the day following the last completed scan
	 * 
	 * @param lastScanCompleted
	 *            the last time a scan completed
	 * @return Long, milliseconds to schedule next scan for
	 */
	long calculateNextScanTime(long lastScanCompleted) {
		int hour = Integer.getInteger(PROPERTY_SCHEDULED_HOUR, DEFAULT_SCHEDULED_HOUR);
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(lastScanCompleted);
		// Always the following calendar day. A scan ending at 01:00 with hour 2 waits 25 hours,
		// not 1. The lenient calendar rolls an hour above 23 into the next day.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Perform a recursive (depth-FIRST) search of suspect files. A suspect folder is added as a whole and not descended into
	 */
	private void scanForQuarantineFiles(File currentDirectory, Collection<File> quarantineList) {
		// null if the path is not a directory or cannot be read; a missing top directory ends the
		// walk with an empty list.
		File[] children = currentDirectory.listFiles();
		if (children == null) {
			System.err.println("Failed to scan file " + currentDirectory.getAbsolutePath());
			return;
		}
		for (File child : children) {
			// Checked for each entry so stop() ends a long walk early. The partial list is still
			// quarantined.
			if (stop.get()) {
				break;
			}
			try {
				// Matching uses paths relative to the working directory, e.g. webapps/app/cmd.jsp.
				String relativePath = IOHelper.getRelativePath(workingDirectory, child);
				if (analyzer.isSuspectFile(relativePath)) {
					quarantineList.add(child);
				} else if (child.isDirectory()) {
					scanForQuarantineFiles(child, quarantineList);
				}
			} catch (IOException ex) {
				System.err.println("Failed to scan file " + currentDirectory.getAbsolutePath());
			}
		}
	}

	/**
	 * POST the result to the update server
	 */
	private void notifyUpdateServer(List<QuarantineFile> quarantineFiles) {
		if (quarantineFiles.size() > 0) {
			for (QuarantineFile file : quarantineFiles) {
				// TreeMap keeps the parameters in key order, so the same file always yields the
				// same URL.
				Map<String, String> queryParams = new TreeMap<String, String>();
				queryParams.put("file", file.getFileName());
				queryParams.put("hash", file.getHash());
				queryParams.put("lastModified", String.valueOf(file.getLastModified()));
				queryParams.put("quarantined", String.valueOf(file.isQuarantined()));
				queryParams.put("deleted", String.valueOf(file.isDeleted()));

				HttpURLConnection conn = null;
				OutputStream os = null;
				try {
					// One request per quarantined file, with all the data in the query string.
					URL postURL = AutoUpdateHelper.getAbsoluateUrl("/autoupdate/agent/quarantine/notify", queryParams);
					conn = openConnection(postURL);
					int status = conn.getResponseCode();
					if (status >= HttpURLConnection.HTTP_MULT_CHOICE || status < 199) {
						System.err.println("Failed to post quarantine information " + postURL);
					}
				} catch (IOException ex) {
					// A failure for one file is logged and the remaining files are still reported.
					System.err.println("Failed to post quarantine file " + file.getFileName());
					ex.printStackTrace();
				} finally {
					IOHelper.closeNoThrow(os);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Extract the working directory from system properties if available, otherwise default to ../..
	 */
	String getWorkingDirectory() {
		String workingDirectory = ".";
		String path = System.getProperty(PROPERTY_WORKING_DIRECTORY, DEFAULT_WORKING_DIRECTORY);
		if (path != null && path.length() > 0) {
			File file = new File(path);
			try {
				// The canonical form resolves .. and symbolic links before any relative path is
				// computed from it.
				workingDirectory = file.getCanonicalPath();
			} catch (IOException ex) {
				System.err.println("Failed to canonicalize working directory " + path);
				workingDirectory = file.getAbsolutePath();
			}
		}
		return workingDirectory;
	}

	/**
	 * Opens a POST connection to the given URL
	 */
	HttpURLConnection openConnection(URL url) throws IOException {
		return AutoUpdateHelper.connect(url, "POST");
	}

}
