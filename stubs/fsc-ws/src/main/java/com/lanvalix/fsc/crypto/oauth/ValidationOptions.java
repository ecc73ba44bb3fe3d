// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.ValidationOptions (library not available here).
package com.lanvalix.fsc.crypto.oauth;

/** How OAuthSignatureValidator checks a request. */
public class ValidationOptions {

    /** NONE: nonces are not remembered. */
    public enum NonceHandling {
        NONE
    }

    private final boolean strictSignatureMatching;
    private final int nonceTimestampWindowMinutes;

    public ValidationOptions(NonceHandling nonceHandling, boolean strictSignatureMatching, int nonceTimestampWindowMinutes) {
        this.strictSignatureMatching = strictSignatureMatching;
        this.nonceTimestampWindowMinutes = nonceTimestampWindowMinutes;
    }

    public boolean isStrictSignatureMatching() {
        return strictSignatureMatching;
    }

    public int getNonceTimestampWindowMinutes() {
        return nonceTimestampWindowMinutes;
    }
}
