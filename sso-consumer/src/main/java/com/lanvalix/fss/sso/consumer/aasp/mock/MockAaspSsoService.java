/*
 * Stands in for the AASP SSO web service and answers from a fixed set of token constants instead
 * of a real identity provider. A test picks an outcome by setting the return-to URL and the token
 * that authenticate should issue. authenticate and authenticateUser then redirect to that URL with
 * a validationStatus query parameter, plus the token itself when it is TOKEN_VALID. redeemToken
 * and pingAuthenticationStatus map the same constants to statuses. getMetadata and the idp and lti
 * methods return null.
 */
package com.lanvalix.fss.sso.consumer.aasp.mock;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoException;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoWebServiceInterface;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class MockAaspSsoService implements AaspSsoWebServiceInterface {
	/**
	 * These are the only credentials redeemToken accepts. They are public and non-final, so tests
	 * can reassign them.
	 */
	public static String APP_ID = "testapp-ACFE";
	public static String APP_PASSWORD = "secret";
	/**
	 * Used only when building the authenticate redirect. Ping and redeem do not recognise it and
	 * treat it as an error.
	 */
	public static String TOKEN_NO_CREDS = "NO-CREDS";
	public static String TOKEN_VALID = "S00000000000000000000000000000001";
	public static String TOKEN_ERROR = "S00000000000000000000000000000002";
	public static String TOKEN_EXPIRED = "S00000000000000000000000000000003";
	public static String TOKEN_LOGGED_OUT = "S00000000000000000000000000000004";
	public static String TOKEN_UNKNOWN = "S00000000000000000000000000000005";

	private PrincipalWithClaims principal;
	/**
	 * Base of every redirect. UriBuilder.fromUri rejects null, so set it before calling
	 * authenticate or getAuthenticationResultAsRequest.
	 */
	private String returnUrl;
	/**
	 * Null means TOKEN_VALID is used.
	 */
	private String tokenToUse;
	private String[] strategies;

	public String[] getAvailableStrategies() {
		return strategies;
	}

	public String getMetadata(String ssoAppNbr) {
		return null;
	}

	public void setAvailableStrategies(String[] strategies) {
		this.strategies = strategies;
	}

	/**
	 * Without a preset principal, a fresh default with email, local identifier and username claims
	 * is built on each call and not stored.
	 */
	public PrincipalWithClaims getPrincipalWithClaims() {
		if (this.principal == null) {
			List<Claim> claims = new ArrayList<Claim>();
			claims.add(new Claim(ClaimType.EMAIL, "test.user@mail.example"));
			claims.add(new Claim(ClaimType.FSS_IDENTIFIER_LOCAL, "12345"));
			claims.add(new Claim(ClaimType.USERNAME, "test.user"));
			return new PrincipalWithClaims(claims);
		}
		return this.principal;
	}

	public void setPrincpalWithClaims(PrincipalWithClaims principal) {
		this.principal = principal;
	}

	public String getReturnToUrl() {
		return this.returnUrl;
	}

	public void setReturnToUrl(String returnToUrl) {
		this.returnUrl = returnToUrl;
	}

	public String getTokenToUseWithAuthenticate() {
		return this.tokenToUse == null ? TOKEN_VALID : this.tokenToUse;
	}

	public void setTokenToUseWithAuthenticate(String token) {
		this.tokenToUse = token;
	}

	public MockAaspSsoService() {
		super();
	}

	/**
	 * Both arguments are ignored. Unset strategies yield an empty array instead of null.
	 */
	public String[] getAvailableStrategies(String appId, String appPassword) throws AaspSsoException {
		return getAvailableStrategies() == null ? new String[] {} : getAvailableStrategies();
	}

	/**
	 * The null and empty checks come first so that the equals calls below never run on null. Any
	 * unrecognised token, for example "abc", ends as NOT_AUTHENTICATED_ERROR.
	 */
	public AuthenticationStatus pingAuthenticationStatus(String token) throws AaspSsoException {
		if (token == null || token.equals("") || token.equals(TOKEN_ERROR)) {
			return AuthenticationStatus.NOT_AUTHENTICATED_ERROR;
		}
		if (token.equals(TOKEN_EXPIRED)) {
			return AuthenticationStatus.NOT_AUTHENTICATED_EXPIRED;
		}
		if (token.equals(TOKEN_LOGGED_OUT)) {
			return AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT;
		}
		if (token.equals(TOKEN_UNKNOWN)) {
			return AuthenticationStatus.NOT_AUTHENTICATED_MISSING;
		}
		if (token.equals(TOKEN_VALID)) {
			return AuthenticationStatus.AUTHENTICATED;
		}
		return AuthenticationStatus.NOT_AUTHENTICATED_ERROR;
	}

	public PrincipalWithClaims redeemToken(String appId, String appPassword, String token)
			throws AaspSsoException {
		// Credentials are checked before the token, so a wrong password with TOKEN_VALID still
		// gives NOT_AUTHENTICATED_ERROR.
		if (appId == null || !appId.equals(APP_ID) || appPassword == null || !appPassword.equals(APP_PASSWORD)) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);
		}
		if (token == null || token.equals(TOKEN_ERROR)) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);
		}
		if (token.equals(TOKEN_EXPIRED)) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_EXPIRED);
		}
		if (token.equals(TOKEN_LOGGED_OUT)) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT);
		}
		if (token.equals(TOKEN_UNKNOWN)) {
			return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_MISSING);
		}
		if (token.equals(TOKEN_VALID)) {
			return getPrincipalWithClaims();
		}
		return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);
	}

	/**
	 * All arguments are ignored. Response.seeOther produces a 303 redirect to the result URI.
	 */
	public Response authenticate(String appId, SsoParameter... additionalParams) {
		return Response.seeOther(makeAuthenticationResult()).build();

	}

	public Response authenticateUser(String appId, String configurationName, String relayState,
			String quietMode) {
		return Response.seeOther(makeAuthenticationResult()).build();
	}

	public HttpServletRequest getAuthenticationResultAsRequest() {
		URI uri = makeAuthenticationResult();
		String url = uri.toASCIIString().replace("?" + uri.getRawQuery(), "");
		String qry = uri.getRawQuery();
		HttpSession session = new HttpSessionForTesting(null);
		return new HttpServletRequestForTesting(session, "GET", url, qry);
	}

	private URI makeAuthenticationResult() {
		UriBuilder uriBuilder = UriBuilder.fromUri(getReturnToUrl());
		// Never null, because the getter falls back to TOKEN_VALID.
		String token = getTokenToUseWithAuthenticate();
		if (token.equals(TOKEN_ERROR)) {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_ERROR.name());
		} else if (token.equals(TOKEN_NO_CREDS)) {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS.name());
		} else if (token.equals(TOKEN_EXPIRED)) {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_EXPIRED.name());
		} else if (token.equals(TOKEN_LOGGED_OUT)) {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT.name());
		} else if (token.equals(TOKEN_UNKNOWN)) {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_MISSING.name());
		} else if (token.equals(TOKEN_VALID)) {
			// Only the valid case carries the token, placed before validationStatus.
			uriBuilder.queryParam("token", token);
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.AUTHENTICATED.name());
		} else {
			uriBuilder.queryParam("validationStatus", AuthenticationStatus.NOT_AUTHENTICATED_ERROR.name());
		}
		return uriBuilder.build();
	}

	/**
	 * The appId, token and relayState arguments are ignored. Logout always redirects to the
	 * configured return URL.
	 */
	public Response logout(String appId, String token, String relayState) {
		return LoginStrategy.buildRedirect(getReturnToUrl());
	}

	@Override
	public Response idpValidate(String arbitratyParam) {
		return null;
	}

	@Override
	public Response idpLogout() {
		return null;
	}

	@Override
	public Response ltiValidate(String consumerKey) {
		return null;
	}
}
