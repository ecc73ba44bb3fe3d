/*
 * Tests the quarantine analyzer against a list signed by the update server stub. The list is
 * fetched once, and every test then replays it through a subclass that serves a fixed HTTP answer
 * and records the requested delay instead of scheduling it. The tests expect only lists whose
 * signature still holds to be loaded, and a failed check to leave the loaded lists in force. They
 * also expect the next check to follow max-age, and wildcard and regex expressions to translate
 * and match as shown.
 */
package com.lanvalix.fss.security.agent.analysis;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvalix.fss.stubs.destiny.UpdateServer;

public class QuarantineAnalyzerIT {
	/**
	 * Full text of the signed answer, downloaded once in fetchSignedList and then only read by
	 * every test.
	 */
	private static String signedList;

	/** Downloads the given answer for both lists and records the delay until its next check. */
	static class Analyzer extends QuarantineAnalyzer {
		private final String cacheControl;
		String body;
		int status = 200;
		long nextCheckMillis;

		/**
		 * Field initializers and both assignments run before checkForUpdate, so the first check
		 * already sees the given body, the cache header and status 200.
		 */
		Analyzer(String body, String cacheControl) {
			this.body = body;
			this.cacheControl = cacheControl;
			checkForUpdate();
		}

		@Override
		HttpURLConnection openConnection(URL url) {
			// The connection answers from the analyzer's current fields, so changing body or
			// status before the next checkForUpdate changes what that check receives; only the
			// Cache-Control header has a value.
			return new HttpURLConnection(url) {
				public int getResponseCode() {
					return status;
				}

				public String getHeaderField(String name) {
					return HEADER_CACHE_CONTROL.equals(name) ? cacheControl : null;
				}

				public InputStream getInputStream() {
					return new ByteArrayInputStream(body.getBytes(UTF_8));
				}

				public void connect() {
				}

				public void disconnect() {
				}

				public boolean usingProxy() {
					return false;
				}
			};
		}

		@Override
		void scheduleUpdate(long delayMillis) {
			nextCheckMillis = delayMillis;
		}
	}

	@BeforeClass
	public static void fetchSignedList() throws Exception {
		// Both lists of the stub come from this one temporary file, so the signed answer carries
		// the wildcard line and the regex line.
		File list = File.createTempFile("files", ".txt");
		Files.writeString(list.toPath(), "wildcard(webapps/*.jsp)\nregex(.*/cmd[0-9]+)\n");
		// new File throws NullPointerException when AUTOUPDATE_PUBLIC_KEY_FILE is not set as a
		// system property.
		UpdateServer server = new UpdateServer(18190, new File(System.getProperty("AUTOUPDATE_PUBLIC_KEY_FILE")), list, list, 60);
		try {
			System.setProperty("AUTOUPDATE_SERVER_URL", server.getUrl());
			signedList = new String(new URL(server.getUrl() + "/autoupdate/agent/quarantine/files").openStream().readAllBytes(), UTF_8);
		} finally {
			// The server is stopped right after the download; the tests never reach it again,
			// since Analyzer answers from the stored text.
			server.stop();
		}
	}

	@Test
	public void onlyListsSignedWithTheConfiguredKeyAreLoaded() {
		Analyzer signed = new Analyzer(signedList, null);
		assertEquals(2, signed.getSuspectFiles().size());
		assertTrue(signed.isSuspectFile("WebApps/x.jsp"));
		assertTrue(signed.isSuspectUrl("/app/cmd7"));
		// Replacing text inside the signed list breaks its signature, and cutting the list at the
		// signature marker leaves it unsigned; in both cases nothing is expected to load.
		assertFalse(new Analyzer(signedList.replace("cmd", "sh"), null).hasFilesToCheck());
		assertFalse(new Analyzer(signedList.substring(0, signedList.indexOf("#signature:")), null).hasUrlsToCheck());
	}

	@Test
	public void aFailedCheckKeepsTheListsInForce() {
		Analyzer analyzer = new Analyzer(signedList, null);
		// A tampered answer and then a 503 are each expected to leave the earlier lists untouched.
		analyzer.body = signedList.replace("cmd", "sh");
		analyzer.checkForUpdate();
		assertEquals(2, analyzer.getSuspectFiles().size());
		analyzer.status = 503;
		analyzer.checkForUpdate();
		assertTrue(analyzer.isSuspectUrl("/app/cmd7"));
	}

	@Test
	public void nextCheckFollowsMaxAge() {
		// max-age=120 gives 120 × 1000 = 120000 ms even after another directive; an unreadable or
		// missing max-age gives 86400000 ms, which is 24 hours.
		assertEquals(120000L, new Analyzer(signedList, "no-cache, max-age=120").nextCheckMillis);
		assertEquals(86400000L, new Analyzer(signedList, "max-age=soon").nextCheckMillis);
		assertEquals(86400000L, new Analyzer(signedList, null).nextCheckMillis);
	}

	@Test
	public void wildcardAndRegexExpressions() {
		QuarantineMatcher wildcard = QuarantineMatcher.create("wildcard(WebApps/*.JSP?)");
		// Expected translation: (?i) for case, either slash or backslash for '/', '.*' for '*', an
		// escaped dot and '.{0,1}' for '?'; the rejected paths show the whole path must match from
		// its start.
		assertEquals("(?i)webapps(\\/|\\\\).*\\.jsp.{0,1}", wildcard.getRegex());
		assertTrue(wildcard.matches("webapps\\a\\b.jspx"));
		assertTrue(wildcard.matches("WEBAPPS/a.jsp"));
		assertFalse(wildcard.matches("webapps/a.jsp.bak"));
		assertFalse(wildcard.matches("work/webapps/a.jsp"));

		QuarantineMatcher regex = QuarantineMatcher.create(" REGEX( .*/cmd[0-9]+ ) ");
		assertEquals(".*/cmd[0-9]+", regex.getRegex());
		assertTrue(regex.matches("/a/CMD12"));
		assertFalse(regex.matches("/a/cmd"));

		// An unknown prefix, a regex that cannot compile and text without a prefix are each
		// expected to give null.
		assertNull(QuarantineMatcher.create("glob(*.jsp)"));
		assertNull(QuarantineMatcher.create("regex([)"));
		assertNull(QuarantineMatcher.create("webapps/*.jsp"));
	}
}
