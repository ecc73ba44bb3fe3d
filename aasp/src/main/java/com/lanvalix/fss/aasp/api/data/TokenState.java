/*
 * Carries the result of checking a token as an XML or JSON document: a state string plus fields
 * copied out of a Token. The two-argument constructor sets the state and then calls
 * populateTokenState, which copies provider and version from any token and the remaining fields
 * only from a TokenFSS1. Unknown JSON properties are ignored when reading.
 */
package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fss.aasp.api.token.Token;
import com.lanvalix.fss.aasp.api.token.TokenFSS1;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement(name="tokenState")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TokenState implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values meant for the tokenState field; the setter accepts any string, so nothing limits it
	 * to these three.
	 */
	public static final String EXPIRED = "expired";
	public static final String INVALID = "invalid";
	public static final String VALID = "valid";
		
	private String tokenState;
	private String version;
	private String providerId;
	private String consumerId;
	private String serviceType;
	private String expiry;
	private String principalId;
	private String principalGrants;
	private String signature;
	
	/**
	 * No-arg constructor lets JAXB and Jackson create the object before calling the setters.
	 */
	public TokenState(){
		
	}
	
	/**
	 * Passes a null token, so only tokenState is set and every other field stays null.
	 */
	public TokenState(String tokenState) {
		this(null, tokenState);
	}
	
	public TokenState(Token token, String tokenState) {
		this.tokenState = tokenState;
		populateTokenState(token);
	}
	
	/**
	 * A null token changes nothing. Nothing is cleared first, so fields that the token's type does
	 * not supply keep any value they already had.
	 */
	public void populateTokenState(Token token){
		if(token != null){
			this.setProviderId(token.getProviderId());
			this.setVersion(token.getVersion());
			// Only TokenFSS1 supplies consumer, expiry, grants, principal, service type and
			// signature; any other Token subtype gives just provider and version.
			if(token instanceof TokenFSS1){
				this.setConsumerId(((TokenFSS1) token).getConsumerId());
				this.setExpiry(((TokenFSS1)token).getExpiry());
				this.setPrincipalGrants(((TokenFSS1)token).getPrincipalGrantsAsString());
				this.setPrincipalId(((TokenFSS1)token).getPrincipalId());
				this.setServiceType(((TokenFSS1)token).getServiceType());
				this.setSignature(((TokenFSS1)token).getSignature());
			}
		}
	}
	
	@XmlElement
	public String getTokenState() {
		return tokenState;
	}

	public void setTokenState(String tokenState) {
		this.tokenState = tokenState;
	}
	@XmlElement
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	@XmlElement
	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	
	@XmlElement
	public String getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}
	
	@XmlElement
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	
	@XmlElement
	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
	
	@XmlElement
	public String getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(String principalId) {
		this.principalId = principalId;
	}
	
	@XmlElement
	public String getPrincipalGrants() {
		return principalGrants;
	}

	public void setPrincipalGrants(String principalGrants) {
		this.principalGrants = principalGrants;
	}
	
	@XmlElement
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
