/*
 * Agent entry point that the JVM runs before main. Unless the quarantine-disable system property
 * is true, it starts the quarantine list downloads and a file scanner that hears of list changes.
 * In both cases it then registers the class transformer.
 */
package com.lanvalix.fss.security.agent;

import com.lanvalix.fss.security.agent.analysis.QuarantineAnalyzer;
import com.lanvalix.fss.security.agent.quarantine.QuarantineFileScanner;

import java.lang.instrument.Instrumentation;

public final class FssSecurityAgent {
	public static final String PROPERTY_DISABLE_QUARANTINE_BLACKLIST = "DISABLE_QUARANTINE_BLACKLIST";

	public static void premain(String agentArgument, Instrumentation instrumentation) {
		// Boolean.getBoolean reads a system property, not an environment variable; if the property
		// is absent or set to anything but "true", quarantine stays on.
		if (Boolean.getBoolean(PROPERTY_DISABLE_QUARANTINE_BLACKLIST)) {
			System.out.println("Quarantine blacklist is disabled");			
		} else {
			QuarantineAnalyzer quarantineAnalyzer = QuarantineAnalyzer.get();
			quarantineAnalyzer.start();
			QuarantineFileScanner quarantineScanner = new QuarantineFileScanner(quarantineAnalyzer);
			quarantineScanner.start(60000L);
			quarantineAnalyzer.addFileChangeListener(quarantineScanner);		
		}
		
		instrumentation.addTransformer(new DelegatingTransformer());		
		System.out.println("FssSecurityAgent activated");
	}
}
