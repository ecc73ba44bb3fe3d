// Stand-in for the maker's com.lanvalix.fsc.ws.client.ApplicationIdentity (library not available here).
package com.lanvalix.fsc.ws.client;

/** Name, version and language of the calling application. */
public class ApplicationIdentity {
    private final String name;
    private final String version;
    private final String language;

    public ApplicationIdentity(String name, String version, String language) {
        this.name = name;
        this.version = version;
        this.language = language;
    }
}
