/*
 * Answers subscription-check requests in tests by looking up the customernumber query parameter in
 * a map filled through addCustomerNumber. A mapped number yields a result XML carrying the mapped
 * value, and an unmapped one yields an XML error message. A request without that parameter gets a
 * null response. The body is encoded as UTF-8 and wrapped as a 200 HTTP response.
 */
package com.lanvalix.fss.aasp.mock;

import com.lanvalix.fsc.ws.client.mock.MockRequest;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mock subscription server to check to see if a customer has a subscription to use an AASP application.
 */
public class MockSubscriptionCheckServer extends MockResteasyServer {
	private static final int BASE_HTTP_PORT = 8882;
	private static Logger logger = LoggerFactory.getLogger(MockSubscriptionCheckServer.class);

	/* Mapping between IL or WI customer number and Fsc Customer Number */
	private Map<String,String> customerNumbers = new HashMap<String,String>();

	public MockSubscriptionCheckServer() throws Exception {
		super(BASE_HTTP_PORT);
		setRootPath("/rest");
	}

	/*					Server Interface				*/

	@Override
	public byte[] processRequest(final MockRequest request) {
		byte[] response = null;
		final Map<String,String> paramMap = new HashMap<String,String>();
		// Parsing is a plain split with no URL decoding, so a customer number must be registered
		// exactly as it appears in the raw query string.
		final String[] paramArray = request.getQueryParams().split("&");

		for(final String param : paramArray) {
			final String[] paramData = param.split("=");

			// Pieces such as flag or a=b=c do not split into exactly two parts, so they are logged
			// and skipped; a repeated key keeps its last value.
			if(paramData.length == 2) {
				paramMap.put(paramData[0], paramData[1]);
			}
			else {
				logger.error("Should have key / value pair for parameters.");
			}
		}

		final String flrCustomerNumber = paramMap.get("customernumber");

		if(flrCustomerNumber != null) {
			final String fscCustomerNumber = customerNumbers.get(flrCustomerNumber);
			final String xml;

			if(fscCustomerNumber != null) {
				xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
						"<SUB_CHECK_RESULTS>\n" +
						"<FSCCustomerNumber>" + fscCustomerNumber + "</FSCCustomerNumber>\n" +
						"<SERVICE_ID_4>\n" +
						"<RESULT_CODE>2</RESULT_CODE>\n" +
						"<START_DATE>03/25/2009</START_DATE>\n" +
						"<EXP_DATE>03/31/2014</EXP_DATE>\n" +
						"<GRACE>30</GRACE>\n" +
						"<ERROR_STRING>Subscription has expired</ERROR_STRING>\n" +
						"</SERVICE_ID_4>\n" +
						"<ERROR_STRING>Subscription has expired</ERROR_STRING>\n" +
						"</SUB_CHECK_RESULTS>";
			}
			else {
				xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
						"<SUB_CHECK_RESULTS>\n" +
						"      <ERROR_STRING>Our records indicate that you currently do not have an " +
						"active subscription for this online service. To order your subscription, please " +
						"call Acme Media's Customer Service at 800-555-0100.</ERROR_STRING>\n" +
						"</SUB_CHECK_RESULTS>";
			}
			response = this.wrapInHttpResponse(convertStringToResponseBody(xml), 200, new HashMap<String,String>());
		}

		return response;
	}

	private byte[] convertStringToResponseBody(final String str) {
		byte[] body = null;
		try {
			body = str.getBytes("UTF-8");
		}
		catch(final UnsupportedEncodingException ex) {
			// Falls back to the platform default charset only if UTF-8 is reported as unsupported.
			body = str.getBytes();
		}
		return body;
	}

	/*					Convenience Methods				*/

	/**
	 * Stops the mock subscription REST service.
	 */
	public void shutdown() {
		super.tearDown();
	}

	/**
	 * Does nothing, so customer-number mappings survive a reset.
	 */
	public void reset() {
	}

	/**
	 * Add a state / fsc customer number mapping.
	 */
	public void addCustomerNumber(final String flrCustomerNumber, final String fscCustomerNumber) {
		// Registering the same number again replaces its earlier mapping.
		customerNumbers.put(flrCustomerNumber, fscCustomerNumber);
	}
}
