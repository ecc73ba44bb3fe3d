/*
 * Checks that the scanner, with the scheduled hour set to 14, places the next scan at 14:00 of the
 * day after the given time.
 */
package com.lanvalix.fss.security.agent.quarantine;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class QuarantineFileScannerIT {

	@Test
	public void nextScanIsAtTheScheduledHourOfTheFollowingDay() {
		QuarantineFileScanner scanner = new QuarantineFileScanner(null);
		System.setProperty("QUARANTINE_SCANNER_SCHEDULED_HOUR", "14");
		try {
			// Calendar months are zero-based, so 11 is December and 0 is January.
			assertEquals(new GregorianCalendar(2025, 0, 1, 14, 0).getTimeInMillis(),
					scanner.calculateNextScanTime(new GregorianCalendar(2024, 11, 31, 1, 15).getTimeInMillis()));
		} finally {
			// Cleared in finally so the hour cannot leak into other tests.
			System.clearProperty("QUARANTINE_SCANNER_SCHEDULED_HOUR");
		}
	}
}
