/*
 * Hosts mock callback, Destiny and validate services on a local REST server under the /rest root,
 * giving the AASP code under test endpoints to call into. The constructor builds the three mocks,
 * registers them as singletons and records the port the server reports; reset clears only the
 * validate mock.
 */
package com.lanvalix.fss.aasp.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;
import com.lanvalix.fss.aasp.api.clientside.AaspCallbackInterface;
import com.lanvalix.fss.aasp.api.clientside.AaspValidateInterface;
import com.lanvalix.fss.aasp.api.clientside.DestinyInterface;
import com.lanvalix.fss.aasp.mock.services.MockApplicationCallback;
import com.lanvalix.fss.aasp.mock.services.MockDestinyService;
import com.lanvalix.fss.aasp.mock.services.MockValidateService;

/**
 * A mock Destiny server that provides tested services.
 */
public class MockDestinyServer {

	private static final int BASE_PORT = 8882;

	private MockResteasyServer server = null;
	private MockApplicationCallback callbackInterface = null;
	private MockDestinyService destinyInterface = null;
	private MockValidateService validateService = null;

	private int actualPort;

	/**
	 * Constructs a new MockDestinyServer.
	 */
	public MockDestinyServer() throws Exception {
		destinyInterface = new MockDestinyService();
		callbackInterface = new MockApplicationCallback();
		validateService = new MockValidateService();

		server = new MockResteasyServer(BASE_PORT,"/test-self-signed.jks","changeit");
		server.addSingletonResource(callbackInterface, AaspCallbackInterface.SERVICE_PATH);
		server.addSingletonResource(destinyInterface, DestinyInterface.SERVICE_PATH);
		server.addSingletonResource(validateService, AaspValidateInterface.SERVICE_PATH);
		server.setRootPath("/rest");
		// Kept in a field so callers can build URLs to this server through getActualPort.
		actualPort = server.getPort();

		ClientConfiguration.getInstance("Destiny");
	}

	/**
	 * Shuts down the mock server.
	 */
	public void shutdown() {
		// Guarded and nulled so a second shutdown call does nothing.
		if(server != null) {
			server.tearDown();
			server = null;
		}
	}

	/**
	 * Only the validate mock is reset; the callback and Destiny mocks keep whatever state they
	 * hold.
	 */
	public void reset() {
		getMockValidateService().reset();
	}

	public MockApplicationCallback getMockApplicationCallbackInterface() {
		return callbackInterface;
	}

	public MockDestinyService getMockDestinyInterface() {
		return destinyInterface;
	}

	public MockValidateService getMockValidateService() {
		return validateService;
	}

	public int getActualPort() {
		return actualPort;
	}
}
