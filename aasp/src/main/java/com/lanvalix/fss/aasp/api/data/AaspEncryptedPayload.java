/*
 * Makes the inherited encrypted payload usable as a JAXB root element; the no-argument constructor
 * lets JAXB create instances, and the other passes the encryptable and key straight to the parent,
 * letting its EncryptionException propagate.
 */
package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.service.Encryptable;
import com.lanvalix.fsc.crypto.service.EncryptedPayload;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Allows EncryptedPayload to be serialized to XML.
 *
 */
@XmlRootElement
public class AaspEncryptedPayload extends EncryptedPayload {
    private static final long serialVersionUID = 1L;

    public AaspEncryptedPayload() {
    }

    public AaspEncryptedPayload(Encryptable encryptable, String encryptionKey) throws EncryptionException {
        super(encryptable, encryptionKey);
    }
}
