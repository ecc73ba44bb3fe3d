package com.lanvalix.fss.aasp.mock.data;

import com.lanvalix.fsc.crypto.oauth.ValidationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for one mock provider domain template. The name is always held in key form, and the
 * family and version are read out of it by splitting on '-'.
 */
public class MockDomainTemplate {

	private String name; //Name of the template, upper-cased with whitespace replaced by underscores
	private int accessTokenLifeInSeconds; //Length of time that an access token is valid for
	private boolean allowRefreshTokens; //If refresh tokens should be generated for this template
	private List<MockProviderScope> providerScopes; //List of scopes used by this template
	
	//OAuth1 options
	private ValidationOptions.NonceHandling nonceHandling; //Nonce handling option for OAuth1 requests using this template
	private boolean strictSignatureMatching; //Signature matching option for OAuth1 requests using this template
	private int nonceTimestampWindowMinutes; //Nonce timestamp window (minutes) for OAuth1 requests using this template

	/**
	 * The defaults are no nonce handling, non-strict signature matching, a 60-minute nonce window
	 * and 120-second access tokens. Refresh tokens stay off because of the boolean default, and
	 * the scope list starts empty.
	 */
	public MockDomainTemplate(String name){
		this.providerScopes = new ArrayList<>();
		this.setName(name);
		this.nonceHandling = ValidationOptions.NonceHandling.NONE;
		this.strictSignatureMatching = false;
		this.nonceTimestampWindowMinutes = 60;
		this.accessTokenLifeInSeconds = 120;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A null name stays null, which makes getFamily and getVersion return null; toKey itself
		// would throw on null.
		this.name = name == null ? null : toKey(name);
	}

	/** The form a template name is kept and looked up in: upper-cased, whitespace replaced by underscores. */
	public static String toKey(String name) {
		// Each run of whitespace becomes a single underscore, so "Mythos  Reader-1.0" becomes
		// "MYTHOS_READER-1.0".
		return name.toUpperCase().replaceAll("\\s+", "_");
	}
	
	/**
	 * The version is the second '-' field: "MYTHOS-1.0" gives "1.0", "MYTHOS" gives null, and
	 * "A-B-C" gives "B", with later fields ignored.
	 */
	public String getVersion() {
		String version = null;
		if (name != null) {
			String[] fields = name.split("-");
			if (fields.length > 1) {
				version = fields[1];
			}
		}
		return version;
	}
	
	/**
	 * The family is the text before the first '-': "MYTHOS-1.0" gives "MYTHOS". A name with no '-'
	 * is returned whole.
	 */
	public String getFamily() {
		String family = null;
		if (name != null) {
			String[] fields = name.split("-");
			family = fields[0];
		}
		return family;
	}

	public int getAccessTokenLifeInSeconds() {
		return accessTokenLifeInSeconds;
	}

	public void setAccessTokenLifeInSeconds(int accessTokenLifeInSeconds) {
		this.accessTokenLifeInSeconds = accessTokenLifeInSeconds;
	}

	public boolean isAllowRefreshTokens() {
		return allowRefreshTokens;
	}

	public void setAllowRefreshTokens(boolean allowRefreshTokens) {
		this.allowRefreshTokens = allowRefreshTokens;
	}

	/**
	 * This returns the held list itself, so changes made through it change this template. The
	 * setter likewise keeps the given reference.
	 */
	public List<MockProviderScope> getProviderScopes() {
		return providerScopes;
	}

	public void setProviderScopes(List<MockProviderScope> providerScopes) {
		this.providerScopes = providerScopes;
	}

	public ValidationOptions.NonceHandling getNonceHandling() {
		return nonceHandling;
	}

	public void setNonceHandling(ValidationOptions.NonceHandling nonceHandling) {
		this.nonceHandling = nonceHandling;
	}

	public boolean isStrictSignatureMatching() {
		return strictSignatureMatching;
	}

	public void setStrictSignatureMatching(boolean strictSignatureMatching) {
		this.strictSignatureMatching = strictSignatureMatching;
	}

	public int getNonceTimestampWindowMinutes() {
		return nonceTimestampWindowMinutes;
	}

	public void setNonceTimestampWindowMinutes(int nonceTimestampWindowMinutes) {
		this.nonceTimestampWindowMinutes = nonceTimestampWindowMinutes;
	}
	
}
