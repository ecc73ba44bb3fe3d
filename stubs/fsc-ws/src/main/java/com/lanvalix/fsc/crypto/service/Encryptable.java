// Stand-in for the maker's com.lanvalix.fsc.crypto.service.Encryptable (library not available here).
package com.lanvalix.fsc.crypto.service;

import java.util.Map;

/** An object whose fields can be carried encrypted in an EncryptedPayload. */
public interface Encryptable {
    Map<String, String> getEncryptFields();

    void setEncryptFields(Map<String, String> fields);
}
