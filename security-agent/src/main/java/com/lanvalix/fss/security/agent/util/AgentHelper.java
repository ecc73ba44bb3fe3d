package com.lanvalix.fss.security.agent.util;

import java.util.Date;

public class AgentHelper {
	// Milliseconds to wait after start-up before the first download and scan
	private static final String PROPERTY_STARTUP_ACTION_DELAY = "AGENT_STARTUP_ACTION_DELAY";
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	static final long DEFAULT_STARTUP_ACTION_DELAY = 5 * 60 * 1000L;

	public static long getStartupActionDelay() {
		// Set per JVM by system property; a non-numeric value falls back to the default.
		return Long.getLong(PROPERTY_STARTUP_ACTION_DELAY, DEFAULT_STARTUP_ACTION_DELAY);
	}

	/**
	 * @return the date now + relativeMillis, as text
	 */
	public static String convertRelativeMillisToDisplayableDate(long relativeMillis) {
		return new Date(System.currentTimeMillis() + relativeMillis).toString();
	}
}
