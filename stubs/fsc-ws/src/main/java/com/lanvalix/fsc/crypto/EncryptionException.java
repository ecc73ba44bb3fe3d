// Stand-in for the maker's com.lanvalix.fsc.crypto.EncryptionException (library not available here).
package com.lanvalix.fsc.crypto;

/** A failure while signing or encrypting. */
public class EncryptionException extends Exception {
    private static final long serialVersionUID = 1L;

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
