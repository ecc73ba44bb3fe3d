/*
 * Acts as an LTI tool consumer for tests. It is itself a mock HTTP server, and a request to the
 * launch route returns an OAuth-signed HTML launch form built from the stored consumer key,
 * secret, launch URL and parameter list. Every non-null request is first recorded in the request
 * history, and routes other than launch echo the request body back. The instance helper prepares a
 * launch aimed at the AASP SSO LTI endpoint for one user, and reset clears all launch settings and
 * history between tests.
 */
package com.lanvalix.fss.aasp.mock;

import com.lanvalix.fsc.crypto.oauth.OAuthLaunchBuilder;
import com.lanvalix.fsc.crypto.oauth.OAuthSecret;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder.ParameterVO;
import com.lanvalix.fsc.ws.client.mock.MockRequest;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mock LTI tool, provides a generic LTI consuming server.
 */
public class MockLtiTool extends MockResteasyServer {

	/*				Logging Section				*/
	private static Logger logger = LoggerFactory.getLogger(MockLtiTool.class);

	/*				Constant Section				*/
	private static final int BASE_HTTP_PORT = 8884;
	public static final String ROUTE_LAUNCH = "/launch";

	/*				Static Convenience Methods			*/

	public static MockLtiTool instance(final String consumerId, final String consumerSecret, final String aaspBaseUrl, final String email, final String userId) throws Exception {
		final MockLtiTool ltiTool = new MockLtiTool();
		// The URL already ends with the consumer id, so setLaunchInfo leaves it unchanged; for
		// example, base B and id FSS-1 give B/aasp/service/sso/lti/FSS-1.
		ltiTool.setLaunchInfo(consumerId, consumerSecret, aaspBaseUrl+"/aasp/service/sso/lti/" + consumerId);
		ltiTool.addParameter("lis_person_contact_email_primary", email);
		ltiTool.addParameter("lti_message_type", "basic-lti-launch-request");
		ltiTool.addParameter("user_id", userId);
		return ltiTool;
	}

	/*				Instance Data Section				*/
	private String consumerKey = null;
	private String consumerSecret = null;
	private String launchUrl = null;
	/**
	 * Kept in insertion order and sent as form parameters on every launch; the getter returns this
	 * list itself, so edits by the caller change later launches.
	 */
	private List<ParameterVO> parameters = new ArrayList<ParameterVO>();
	private List<MockRequest> requestHistory = new ArrayList<MockRequest>();

	/*				Client Usable Interface				*/

	/**
	 * Construct a new mock LTI server on a default port.
	 */
	public MockLtiTool() throws Exception {
		super(BASE_HTTP_PORT);

		setRootPath("/");
		this.launchUrl = "";
		this.consumerSecret = "";
		this.consumerKey = "";
	}

	/**
	 * Add a parameter to the LTI launch.
	 */
	public void addParameter(final String name, final String value) {
		parameters.add(new ParameterVO(name, value));
	}

	/**
	 * Set the launch information for the LTI launch.
	 */
	public void setLaunchInfo(final String consumerKey, final String consumerSecret, final String launchUrl) {
		// A null key or secret becomes an empty string; a null launch URL leaves the current URL
		// untouched.
		this.consumerKey = consumerKey == null ? "" : consumerKey;
		this.consumerSecret = consumerSecret == null ? "" : consumerSecret;
		if(launchUrl != null) {
			this.launchUrl = launchUrl;
			// Makes the URL end in the consumer key. With key FSS-1, base/lti becomes
			// base/lti/FSS-1, base/lti/ also becomes base/lti/FSS-1, and base/lti/FSS-1 is kept as
			// is.
			if(!launchUrl.endsWith("/" + this.consumerKey)) {
				if(!launchUrl.endsWith("/")) {
					this.launchUrl += "/";
				}
				this.launchUrl += this.consumerKey;
			}
		}
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * Unlike setLaunchInfo, this setter neither maps null to empty nor adjusts the launch URL.
	 */
	public void setConsumerKey(final String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setConsumerSecret(final String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

	public void setLaunchUrl(final String launchUrl) {
		this.launchUrl = launchUrl;
	}

	public List<ParameterVO> getParameters() {
		return parameters;
	}

	public void setParameters(final List<ParameterVO> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns List of all mock requests received with the mock LTI server.
	 */
	List<MockRequest> getRequestHistory() {
		return requestHistory;
	}

	/*				Server Interface				*/

	@Override
	public byte[] processRequest(final MockRequest request) {
		byte[] response = null;

		if(request != null) {
			requestHistory.add(request);
		}

		// The path match ignores case, so /LAUNCH also produces a launch form.
		if(ROUTE_LAUNCH.equalsIgnoreCase(request.getPath())) {
			final OAuthLaunchBuilder builder = new OAuthLaunchBuilder(getConsumerKey(), new OAuthSecret(getConsumerSecret()));
			builder.setURI(getLaunchUrl());
			for(final ParameterVO vo : getParameters()) {
				builder.addParameter(vo.getKey(), vo.getValue());
			}

			try {
				// Content-Length is the UTF-8 byte count of the form, not its character count.
				final byte[] html = builder.buildHTML().getBytes("utf-8");
				final Map<String,String> headers = new TreeMap<String,String>();
				headers.put("Content-Length", String.valueOf(html.length));
				headers.put("Content-Type", "text/html");
				response = this.wrapInHttpResponse(html, 200, headers);
			}
			catch(final Exception ex) {
				logger.error("Error building LTI launch form", ex);
				// Any failure while signing or encoding the form is logged, and the request gets a
				// null response.
				return null;
			}
		}
		else {
			// Non-launch paths echo the request body with status 200 and no extra headers.
			response = this.wrapInHttpResponse(request.getBody(), 200, new HashMap<String,String>());
		}

		return response;
	}

	/**
	 * Clears all LTI information and the request history.
	 */
	public void reset() {
		consumerKey = "";
		consumerSecret = "";
		launchUrl = "";
		parameters.clear();
		requestHistory.clear();
	}

	/**
	 * Stops the mock LTI server.
	 */
	public void shutdown() {
		super.tearDown();
	}
}
