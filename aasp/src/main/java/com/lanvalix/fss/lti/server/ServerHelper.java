package com.lanvalix.fss.lti.server;

import com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator;

/**
 * Server side of an LTI 1 launch: checks the launch with the given validator.
 */
public class ServerHelper {

	private final OAuthSignatureValidator validator;

	public ServerHelper(final OAuthSignatureValidator validator) {
		this.validator = validator;
	}

	/**
	 * Checks signature and timestamp of the launch; status 200 when valid.
	 */
	public OAuthSignatureValidator.ValidationResult validate(final OAuthSignatureValidator.RequestVO request) {
		// The validator holds the secret and the options, so this result reflects the provider's
		// template settings.
		return validator.validate(request);
	}

	/**
	 * The oauth_consumer_key of the launch, from the Authorization header or the parameters.
	 */
	public static String getConsumerKey(final OAuthSignatureValidator.RequestVO request) {
		// This does no signature check itself. verifyLtiWrapper calls it only after validate
		// returned 200.
		return request.getParameter("oauth_consumer_key");
	}
}
