// Stand-in for the maker's com.lanvalix.fsc.crypto.FSCBase64 (library not available here).
package com.lanvalix.fsc.crypto;

import java.util.Base64;

/** URL-safe Base64 (alphabet with '-' and '_', no padding), so values can travel in URL path segments. */
public final class FSCBase64 {

    private FSCBase64() {
    }

    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
