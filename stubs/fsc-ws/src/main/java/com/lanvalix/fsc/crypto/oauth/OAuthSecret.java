// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.OAuthSecret (library not available here).
package com.lanvalix.fsc.crypto.oauth;

/** The consumer secret that OAuth 1.0a signatures are made with. */
public class OAuthSecret {
    private final String secret;

    public OAuthSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }
}
