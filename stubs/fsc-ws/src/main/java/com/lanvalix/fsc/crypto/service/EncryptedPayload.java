// Stand-in for the maker's com.lanvalix.fsc.crypto.service.EncryptedPayload (library not available here).
package com.lanvalix.fsc.crypto.service;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.FSCBase64;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The encrypt fields of an Encryptable, AES-GCM encrypted with a key derived (SHA-256) from the encryption key. */
public class EncryptedPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private String data;

    public EncryptedPayload() {
    }

    public EncryptedPayload(Encryptable source, String encryptionKey) throws EncryptionException {
        StringBuilder plain = new StringBuilder();
        Map<String, String> fields = source.getEncryptFields();
        if (fields != null) {
            for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(field.getValue() == null ? "" : URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            data = FSCBase64.encode(iv) + "." + FSCBase64.encode(cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new EncryptionException("Encryption failed", ex);
        }
    }

    /** The initialisation vector and the cipher text, URL-safe Base64, separated by '.'. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
