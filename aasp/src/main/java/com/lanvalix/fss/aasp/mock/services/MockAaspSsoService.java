package com.lanvalix.fss.aasp.mock.services;

import javax.ws.rs.core.Response;

/**
 * This is the mock AASP SSO Service class.
 *
 */
public class MockAaspSsoService implements MockAaspSsoServiceInterface {

	/**
	 * These are the only credentials redeemToken accepts. Any other pair, including null, gets
	 * PWC_ERROR before the token is looked at.
	 */
	public static final String APP_ID = "destiny-ACFE-9876";
	public static final String APP_PASSWORD = "secret";
	
	// Tokens which correspond to various Provider Web Service token statuses.
	public static final String TOKEN_NO_CREDS = "NO-CREDS";
	public static final String TOKEN_VALID = "S00000000000000000000000000000001"; 
	public static final String TOKEN_ERROR = "S00000000000000000000000000000002"; 
	public static final String TOKEN_EXPIRED = "S00000000000000000000000000000003"; 
	public static final String TOKEN_LOGGED_OUT = "S00000000000000000000000000000004";
	public static final String TOKEN_UNKNOWN = "S00000000000000000000000000000005";
	
	/**
	 * This is the body for TOKEN_VALID. It names user 120001 through both the userDistrictId and
	 * localIdentifier claims.
	 */
	public static final String PWC_AUTHENTICATED = "{\"status\":\"AUTHENTICATED\",\"claims\":[{\"type\":\"http://fss.lanvalix.com/claims/userDistrictId\",\"value\":\"120001\"},{\"type\":\"http://fss.lanvalix.com/claims/localIdentifier\",\"value\":\"120001\"} ],\"strategy\":\"aasp\",\"localIdentifierClaim\":\"http://fss.lanvalix.com/claims/userDistrictId\",\"localIdentifier\":\"120001\",\"strategy\":\"aasp\"}";
	public static final String PWC_ERROR = "{\"status\":\"NOT_AUTHENTICATED_ERROR\",\"claims\":[], \"strategy\":\"aasp\"}";
	public static final String PWC_EXPIRED = "{\"status\":\"NOT_AUTHENTICATED_EXPIRED\",\"claims\":[], \"strategy\":\"aasp\"}";
	public static final String PWC_LOGGED_OUT = "{\"status\":\"NOT_AUTHENTICATED_LOGGED_OUT\",\"claims\":[], \"strategy\":\"aasp\"}";
	public static final String PWC_MISSING = "{\"status\":\"NOT_AUTHENTICATED_MISSING\",\"claims\":[], \"strategy\":\"aasp\"}";
	public static final String PWC_UNKNOWN = "{\"status\":\"UNKNOWN\",\"claims\":[], \"strategy\":\"aasp\"}";
	
	/**
	 * Token redemption service.
	 * 
	 * @param appId
	 * @param appPassword
	 * @param ssoToken
	 * @return Response based on the passed parameters and token.
	 */
	@Override
	public Response redeemToken(String appId, String appPassword, String ssoToken) {
		
		// Validate the provided AppId and AppPassword before processing the ssoToken.
		
		if (appId == null || !appId.equals(APP_ID) 
						|| appPassword == null || !appPassword.equals(APP_PASSWORD)) {
			// Every outcome, including rejected credentials, is HTTP 200. Callers must read the
			// "status" field in the body to tell the cases apart.
			return Response.ok(PWC_ERROR).build();
		}
		
		// Validate the SSO token and return appropriate response
		if (ssoToken != null) {
			// Tokens are compared exactly. TOKEN_UNKNOWN answers with the
			// NOT_AUTHENTICATED_MISSING status, and TOKEN_NO_CREDS or any unlisted token falls
			// through to the error body.
			if (ssoToken.equals(TOKEN_ERROR)) {
				// Some kind of error occurred
				return Response.ok(PWC_ERROR).build();
			}
			else if (ssoToken.equals(TOKEN_EXPIRED)) {
				// Token was valid in the past, but is expired now
				return Response.ok(PWC_EXPIRED).build();
			}
			else if (ssoToken.equals(TOKEN_LOGGED_OUT)) {
				// Token was valid in the past, but is logged out now
				return Response.ok(PWC_LOGGED_OUT).build();
			}
			else if (ssoToken.equals(TOKEN_UNKNOWN)) {
				// Token is UNKNOWN
				return Response.ok(PWC_MISSING).build();
			}
			else if (ssoToken.equals(TOKEN_VALID)) {
				// Valid user token (user ID 120001)
				return Response.ok(PWC_AUTHENTICATED).build();
			}
			else {
				// Anything not valid is considered an error
				return Response.ok(PWC_ERROR).build();
			}
		}
		else {
			// A null token is treated the same as an unrecognized one.
			return Response.ok(PWC_ERROR).build();
		}
	}
	
}
