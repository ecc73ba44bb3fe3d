/*
 * Carries a DAP session token, a user GUID and a guest flag across the API, as the XML root
 * dapUserInfo or as JSON with unknown properties ignored.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Value object for serialization over API
 * 
 *
 */
@XmlRootElement(name="dapUserInfo")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapUserVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String dapSessionToken;
    private String userGuid;
    /**
     * Defaults to false; the accessor pair getGuestUser/setGuestUser exposes it under the bean
     * property name guestUser, not isGuestUser.
     */
    private boolean isGuestUser = false;
    
    public String getDapSessionToken() {
        return dapSessionToken;
    }
    public void setDapSessionToken(String dapSessionToken) {
        this.dapSessionToken = dapSessionToken;
    }
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
    public boolean getGuestUser() {
    	return isGuestUser;
    }
    public void setGuestUser(boolean isGuestUser) {
    	this.isGuestUser = isGuestUser;
    }
}
