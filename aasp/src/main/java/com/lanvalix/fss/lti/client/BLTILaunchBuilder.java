package com.lanvalix.fss.lti.client;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.oauth.OAuthLaunchBuilder;
import com.lanvalix.fsc.crypto.oauth.OAuthSecret;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds a signed Basic LTI 1 launch form: an OAuth launch carrying the basic launch
 * message type and LTI version unless the caller supplied them.
 */
public class BLTILaunchBuilder extends OAuthLaunchBuilder {

	/**
	 * Names given to addParameter, so buildHTML can tell which LTI fields the caller already
	 * supplied.
	 */
	private final Set<String> names = new HashSet<String>();

	public BLTILaunchBuilder(final String consumerKey, final OAuthSecret secret) {
		super(consumerKey, secret);
	}

	@Override
	public void addParameter(final String name, final String value) {
		names.add(name);
		super.addParameter(name, value);
	}

	@Override
	public String buildHTML() throws EncryptionException {
		// A caller-supplied value wins. The defaults go through addParameter, so a second
		// buildHTML does not add them again.
		if(!names.contains("lti_message_type")) {
			addParameter("lti_message_type", "basic-lti-launch-request");
		}
		if(!names.contains("lti_version")) {
			addParameter("lti_version", "LTI-1p0");
		}
		return super.buildHTML();
	}
}
