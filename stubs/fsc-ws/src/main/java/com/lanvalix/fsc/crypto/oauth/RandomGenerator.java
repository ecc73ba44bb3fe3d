// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.RandomGenerator (library not available here).
package com.lanvalix.fsc.crypto.oauth;

import java.security.SecureRandom;

/** Random secrets. */
public final class RandomGenerator {
    private static final SecureRandom random = new SecureRandom();

    private RandomGenerator() {
    }

    /** Eight '-'-separated groups of four hex digits: safe in URL paths. */
    public static String generateSecret() {
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            secret.append(i == 0 ? "" : "-").append(String.format("%04x", random.nextInt(0x10000)));
        }
        return secret.toString();
    }
}
