// Stand-in for the maker's com.lanvalix.fsc.ws.ssl.SSLMode (library not available here).
package com.lanvalix.fsc.ws.ssl;

/** NONE = http; EASY = https trusting any certificate and host; STRICT = https with the JVM's trust and host check. */
public enum SSLMode {
    NONE, EASY, STRICT
}
