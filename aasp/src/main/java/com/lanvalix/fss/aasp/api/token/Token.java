/*
 * Base type for parsed access tokens, plus helpers for opaque token strings. An opaque token is a
 * one-letter prefix followed by a hyphen-free upper-case UUID, and classify recognises it by that
 * prefix and a length of 33. build turns a delimited string into a TokenFSS1 only when its version
 * field is exactly FSS1. Subclasses supply the fields, the expiry and signature checks, and the
 * string form.
 */
package com.lanvalix.fss.aasp.api.token;

import java.util.UUID;

public abstract class Token {

    /**
     * 33 is one prefix letter plus 32 hex digits: a UUID string has 36 characters, and the make
     * methods remove its four hyphens.
     */
    public static final int AUTH_TOKEN_LEN = 33;
    public static final int REFRESH_TOKEN_LEN = 33;
    public static final int SSO_TOKEN_LEN = 33;
    public static final int SSO_USERSESSION_LEN = 33;

    public static final String FSS_ACCESS_TOKEN_PREFIX = "FSS";
    public static final String AUTH_TOKEN_PREFIX = "T";
    public static final String REFRESH_TOKEN_PREFIX = "R";
    public static final String SSO_TOKEN_PREFIX = "S";
    public static final String SSO_USERSESSION_PREFIX = "U";

    public abstract String getProviderId();
    public abstract String getConsumerId();
    public abstract String getVersion();

    /**
     * A null count (no expiry) means never expired and a positive count means still valid. Zero or
     * any negative value, such as the -1 that TokenFSS1 reports for a past or unreadable expiry,
     * means expired.
     */
    public boolean isExpired() {
        boolean result = true;
        Integer secs = this.getSecondsTillExpire();
        if (secs == null) {
            result = false;
        } else if (secs.intValue() > 0) {
            result = false;
        }
        return result;
    }

    public abstract Integer getSecondsTillExpire();

    public abstract boolean verifySignature(String signingSecret);

    public abstract String asString();

    /**
     * Strings are tested in the order AUTH, REFRESH, SSO, SSOGUID, each by prefix and exact
     * length, so "T" followed by 31 characters stays UNKNOWN. A Token object is ACCESS when its
     * version starts with "FSS". Null and all other types are UNKNOWN.
     */
    public static TokenType classify(Object tokenOrString) {
        TokenType result = TokenType.UNKNOWN;
        if (tokenOrString == null) {
            result = TokenType.UNKNOWN;
        } else if (tokenOrString instanceof String) {
            String token = (String)tokenOrString;
            if (token.startsWith(AUTH_TOKEN_PREFIX) && token.length() == AUTH_TOKEN_LEN) {
                result = TokenType.AUTH;
            } else if (token.startsWith(REFRESH_TOKEN_PREFIX) && token.length() == REFRESH_TOKEN_LEN) {
                result = TokenType.REFRESH;
            } else if (token.startsWith(SSO_TOKEN_PREFIX) && token.length() == SSO_TOKEN_LEN) {
                result = TokenType.SSO;
            } else if (token.startsWith(SSO_USERSESSION_PREFIX) && token.length() == SSO_USERSESSION_LEN) {
                result = TokenType.SSOGUID;
            }
        } else if (tokenOrString instanceof Token) {
            if (((Token)tokenOrString).getVersion().startsWith(FSS_ACCESS_TOKEN_PREFIX)) {
                result = TokenType.ACCESS;
            }
        }
        return result;
    }

    public static String makeAuthToken() {
        return AUTH_TOKEN_PREFIX + UUID.randomUUID().toString().toUpperCase().replace("-", "");
    }

    public static String makeRefreshToken() {
        return REFRESH_TOKEN_PREFIX + UUID.randomUUID().toString().toUpperCase().replace("-", "");
    }

    public static String makeSsoToken() {
        return SSO_TOKEN_PREFIX + UUID.randomUUID().toString().toUpperCase().replace("-", "");
    }

    public static String makeSessionGuid() {
        return SSO_USERSESSION_PREFIX + UUID.randomUUID().toString().toUpperCase().replace("-", "");
    }

    /**
     * Accepts only strings starting with "FSS1", then discards the result unless the parsed
     * version is exactly "FSS1". So "FSS1X~..." is rejected, and a string without eight fields
     * parses to a null version and is rejected too.
     */
    public static Token build(String tokenString) {
        Token token = null;
        if (tokenString != null) {
            if (tokenString.startsWith(TokenFSS1.VERSION)) {
                token = new TokenFSS1(tokenString);
                if (!TokenFSS1.VERSION.equals(token.getVersion())) {
                    token = null;
                }
            }
        }
        return token;
    }
}
