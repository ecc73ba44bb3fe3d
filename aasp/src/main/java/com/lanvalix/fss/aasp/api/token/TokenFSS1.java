/*
 * Represents a version FSS1 access token made of eight "~"-separated fields: version, provider,
 * consumer, service type, expiry, principal, comma-separated grants and signature. One constructor
 * parses the wire string; the other assembles and signs a new token, and asString writes the
 * fields back in the same order. The signature is a Base64 SHA-256 digest of the first seven field
 * values followed by a shared secret, and verifySignature recomputes and compares it. The expiry
 * is a UTC timestamp written by buildExpiry and read by getSecondsTillExpire. The has* methods
 * test the grant list case-insensitively.
 */
package com.lanvalix.fss.aasp.api.token;

import com.lanvalix.fsc.crypto.FSCBase64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenFSS1 extends Token {

    private static Logger     logger                   = LoggerFactory.getLogger(TokenFSS1.class);

    /**
     * Number of pieces the parsing constructor requires; any other count leaves every field null.
     */
    public static final int   FIELD_COUNT              = 8;
    public static final String FIELD_DELIMITER          = "~";
    public static final String GRANT_DELIMITER          = ",";
    public static final String VERSION                  = "FSS1";

    private String version;
    private String providerId;
    private String consumerId;
    private String serviceType;
    private String expiry;
    private String principalId;
    private String principalGrants;
    private String signature;

    /**
     * String.split drops trailing empty strings, so a raw token whose last field is empty, like
     * "FSS1~p~c~s~e~u~g~", yields seven pieces and stays entirely unparsed. An empty middle field
     * still counts and is stored as "".
     */
    public TokenFSS1(String rawToken) {
        if (rawToken != null) {
            String[] fields = rawToken.split(FIELD_DELIMITER);
            if (fields.length == FIELD_COUNT) {
                version         = fields[0];
                providerId      = fields[1];
                consumerId      = fields[2];
                serviceType     = fields[3];
                expiry          = fields[4];
                principalId     = fields[5];
                principalGrants = fields[6];
                signature       = fields[7];
            }
        }
    }

    /**
     * The signing secret is the second parameter and is not stored. Every field is assigned before
     * buildSignature runs, because the digest is computed from those fields.
     */
    public TokenFSS1(String providerId, String signingSecret, String consumerId, String serviceType,
            String expiry, String principalId, String principalGrants) {
        this.version            = VERSION;
        this.providerId         = providerId;
        this.consumerId         = consumerId;
        this.serviceType        = serviceType;
        this.expiry             = expiry;
        this.principalId        = principalId;
        this.principalGrants    = principalGrants;
        this.signature          = buildSignature(signingSecret);
    }

    /**
     * Getters map null to "" so that signing and serialising see text instead of null; getVersion
     * is the exception and returns null for an unparsed token.
     */
    public String getConsumerId() {
        return this.consumerId == null ? "" : this.consumerId;
    }

    public String getExpiry() {
        return this.expiry == null ? "" : this.expiry;
    }

    /**
     * Splits on commas without trimming, so "read, write" gives "read" and " write"; the has*
     * methods trim each entry before comparing.
     */
    public String[] getPrincipalGrants() {
        return principalGrants == null ? new String[0] : principalGrants.split(GRANT_DELIMITER);
    }

    public String getPrincipalGrantsAsString() {
        return this.principalGrants == null ? "" : this.principalGrants;
    }

    public String getPrincipalId() {
        return this.principalId == null ? "" : this.principalId;
    }

    public String getProviderId() {
        return this.providerId == null ? "" : this.providerId;
    }

    public String getServiceType() {
        return this.serviceType == null ? "" : this.serviceType;
    }

    public String getSignature() {
        return this.signature == null ? "" : this.signature;
    }

    public String getVersion() {
        return this.version;
    }

    public static String buildExpiry(int secondsFromNow) {
        return buildExpiry(new Date(), secondsFromNow);
    }

    public static String buildExpiry(Date now, int secondsFromNow) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Multiplying by 1000L widens to long, so large offsets do not overflow int: 3,000,000
        // seconds is 3,000,000,000 ms, beyond the int maximum.
        return formatter.format(new Date(now.getTime() + (secondsFromNow * 1000L)));
    }

    /**
     * Returns null for a blank or "*" expiry, meaning no expiry. While the expiry is in the future
     * it returns the remaining time rounded up to whole seconds. It returns -1 once the expiry is
     * past or when it cannot be parsed, and isExpired treats -1 as expired.
     */
    public Integer getSecondsTillExpire() {
        Integer result = null;
        try {
            if (this.getExpiry() == null || this.getExpiry().trim().length() == 0 || "*".equals(this.getExpiry())) {
                result = null;
            } else {                
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date expiresAt = formatter.parse(this.getExpiry());
                long msToExpire = expiresAt.getTime() - new Date().getTime();
                if (msToExpire > 0) {
                    // Rounding up: 1500 ms left gives 1 + 1 = 2 seconds, exactly 2000 ms gives 2,
                    // and even 1 ms left reports 1, so a future expiry never yields 0.
                    int addToNextFullSecond = msToExpire % 1000 == 0 ? 0 : 1;
                    result = (int)(msToExpire / 1000) + addToNextFullSecond;
                } else {
                    result = -1;
                }
            }
        } catch (Exception pe) {
            logger.error("Invalid expiry: " + this.getExpiry(), pe);
            result = -1;
        }
        return result;
    }

    /**
     * True when every non-blank requested grant appears among the token's grants, compared trimmed
     * and case-insensitively; a null, empty or all-blank request returns true. With grants "read,
     * write", hasAll("READ", " write") is true, while hasAll("read", "admin") stops at "admin" and
     * returns false.
     */
    public boolean hasAll(String ... grants) {
        if (grants == null || grants.length == 0) {
            return true;
        }
        boolean result = true;
        for(String requiredGrant : grants) {
            if (requiredGrant != null && requiredGrant.trim().length() > 0) {
                requiredGrant = requiredGrant.trim();
                boolean found = false;
                for(String grant : this.getPrincipalGrants()) {
                    if (requiredGrant.equalsIgnoreCase(grant == null ? null : grant.trim())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts the non-blank requests first, so a request made only of blanks returns true like an
     * empty one. Otherwise the result is true when at least one requested grant matches.
     */
    public boolean hasAny(String ... grants) {
        if (grants == null || grants.length == 0) {
            return true;
        }
        int count = 0;
        for(String requiredGrant : grants) {
            if (requiredGrant != null && requiredGrant.trim().length() > 0) {
                count++;
            }
        }
        if (count == 0) {
            return true;
        }

        boolean result = false;
        for(String requiredGrant : grants) {
            if (requiredGrant != null && requiredGrant.trim().length() > 0) {
                requiredGrant = requiredGrant.trim();
                for(String grant : this.getPrincipalGrants()) {
                    if (requiredGrant.equalsIgnoreCase(grant == null ? null : grant.trim())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when none of the requested grants is held. Unlike hasAll and hasAny, only null entries
     * are skipped. A blank request is trimmed to "" and matches an empty grant, so a token whose
     * grants field is "" gives hasNone("") false.
     */
    public boolean hasNone(String ... grants) {
        if (grants == null || grants.length == 0) {
            return true;
        }
        boolean result = true;
        for(String notAllowedGrant : grants) {
            if (notAllowedGrant != null) {
                notAllowedGrant = notAllowedGrant.trim();
                for(String grant : this.getPrincipalGrants()) {
                    if (notAllowedGrant.equalsIgnoreCase(grant == null ? null : grant.trim())) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Feeds the seven field values in order, then the secret (null treated as ""), as UTF-8 bytes
     * into one SHA-256 digest and Base64-encodes the result. If the algorithm or encoding is
     * unavailable, the error is logged and "" is returned.
     */
    public String buildSignature(String signingSecret) {
        if (signingSecret == null) {
            signingSecret = "";
        }
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(this.getVersion().getBytes("UTF-8"));
            md.update(this.getProviderId().getBytes("UTF-8"));
            md.update(this.getConsumerId().getBytes("UTF-8"));
            md.update(this.getServiceType().getBytes("UTF-8"));
            md.update(this.getExpiry().getBytes("UTF-8"));
            md.update(this.getPrincipalId().getBytes("UTF-8"));
            md.update(this.getPrincipalGrantsAsString().getBytes("UTF-8"));
            md.update(signingSecret.getBytes("UTF-8"));
            hash = FSCBase64.encode(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return hash;
    }

    /**
     * Recomputes the signature with the given secret and compares it to the stored one using
     * MessageDigest.isEqual, which examines the full arrays instead of stopping at the first
     * differing byte. A token with no parsed signature never verifies.
     */
    public boolean verifySignature(String signingSecret) {
        String targetSignature = buildSignature(signingSecret);
        return this.signature != null
                && MessageDigest.isEqual(targetSignature.getBytes(StandardCharsets.UTF_8), this.signature.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the eight fields in parsing order, with null fields written as "", so a token built
     * by the signing constructor can be sent and later parsed back with a matching signature.
     */
    public String asString() {
        StringBuilder sb = new StringBuilder();
        sb.append(                        getVersion()).append(FIELD_DELIMITER);
        sb.append(                        getProviderId()).append(FIELD_DELIMITER);
        sb.append(                        getConsumerId()).append(FIELD_DELIMITER);
        sb.append(                        getServiceType()).append(FIELD_DELIMITER);
        sb.append(                        getExpiry()).append(FIELD_DELIMITER);
        sb.append(                        getPrincipalId()).append(FIELD_DELIMITER);
        sb.append(                        getPrincipalGrantsAsString()).append(FIELD_DELIMITER);
        sb.append(                        getSignature());
        return sb.toString();
    }

    @Override
    public String toString() {
        return asString();
    }
}
