/*
 * Runs a set of mock AASP REST services on a local server for tests and points the shared AASP
 * client configuration at it. The constructor creates one data store that the application, LTI,
 * OAuth2 and picker mocks all read and write. It registers each mock as a singleton resource
 * alongside an exception mapper, then writes host, port, root path and SSL mode into the client
 * configuration for the AASP client factory scope. The local getters hand back those mock objects
 * for direct setup, while the remote getters return factory clients built from that configuration.
 */
package com.lanvalix.fss.aasp.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.PickerServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;
import com.lanvalix.fss.aasp.mock.services.MockAaspSsoService;
import com.lanvalix.fss.aasp.mock.services.MockAaspSsoServiceInterface;
import com.lanvalix.fss.aasp.mock.services.MockApplicationService;
import com.lanvalix.fss.aasp.mock.services.MockLti1Service;
import com.lanvalix.fss.aasp.mock.services.MockOAuth2Service;
import com.lanvalix.fss.aasp.mock.services.MockPickerService;

import java.util.Locale;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Starts and stops a mock AASP REST server.
 */
public class MockAaspServer {

	private static final String SERVER_HOST = "127.0.0.1";
	private static final int BASE_PORT = 8880;
	public static final String ROOT_PATH = "aasp/service";

	/**
	 * Shared by four of the service mocks; the SSO mock is built without it, so reset does not
	 * touch the SSO mock's state.
	 */
	private MockAaspDataStore dataStore = null;
	private MockResteasyServer server = null;
	private MockLti1Service mockLti1Service = null;
	private MockApplicationService mockAppService = null;
	private MockOAuth2Service mockOAuth2Service = null;
	private MockPickerService mockPickerService = null;
	private MockAaspSsoService mockAaspSsoService = null;

	/**
	 * Constructs a new MockAaspServer, starting a server with AASP services.
	 */
	public MockAaspServer() throws Exception {
		dataStore = new MockAaspDataStore();
		mockAppService = new MockApplicationService(dataStore);
		mockLti1Service = new MockLti1Service(dataStore);
		mockOAuth2Service = new MockOAuth2Service(dataStore);
		mockPickerService = new MockPickerService(dataStore);
		mockAaspSsoService = new MockAaspSsoService();

		// The server starts from this base port with a keystore loaded from the classpath
		// resource.
		server = new MockResteasyServer(BASE_PORT,"/test-self-signed.jks","changeit");
		server.addSingletonResource(mockAppService, ApplicationServiceInterface.SERVICE_PATH);
		server.addSingletonResource(mockLti1Service, Lti1ServiceInterface.SERVICE_PATH);
		server.addSingletonResource(mockOAuth2Service, Oauth2ServiceInterface.SERVICE_PATH);
		server.addSingletonResource(mockPickerService, PickerServiceInterface.SERVICE_PATH);
		server.addSingletonResource(mockAaspSsoService, MockAaspSsoServiceInterface.SERVICE_PATH);
		server.addExceptionMapper(new MockAaspExceptionMapper());
		server.setRootPath(ROOT_PATH);
		server.setHostName(SERVER_HOST);

		// The port is read back from the server instead of reusing BASE_PORT, so the client
		// configuration below uses whatever port the server reports.
		final int actualPort = server.getPort();

		// Settings are written under the AASP client factory's scope, which is how the remote
		// getters below end up addressing this mock server.
		final ClientConfiguration config = ClientConfiguration.getInstance(AaspClientFactory.SCOPE);
		config.setHost(SERVER_HOST);
		config.setPort(actualPort);
		config.setRootPath(ROOT_PATH);
		config.setSSLMode(SSLMode.EASY);
	}

	/**
	 * Shuts down the AASP service.
	 */
	public void shutdown() {
		// Nulling the field makes a repeated call do nothing, but getServer returns null
		// afterwards.
		if(server!=null) {
			server.tearDown();
			server = null;
		}
	}

	/**
	 * Clears the data store only.
	 */
	public void reset() {
		// Clears registrations, domain templates and principal grants; sites added to the store
		// and the mock service objects themselves are kept.
		dataStore.reset();
	}

	public MockApplicationService getMockApplicationInterface() {
		return mockAppService;
	}

	public MockLti1Service getMockLti1Interface() {
		return mockLti1Service;
	}

	public MockOAuth2Service getMockOAuth2Interface() {
		return mockOAuth2Service;
	}

	public MockPickerService getMockPickerService() {
		return mockPickerService;
	}

	public MockAaspSsoService getAaspSsoService() {
		return mockAaspSsoService;
	}

	public ApplicationServiceInterface getRemoteApplicationInterface() {
		return AaspClientFactory.getApplicationService();
	}

	public Lti1ServiceInterface getRemoteLti1Interface() {
		return AaspClientFactory.getLti1Service();
	}

	public Oauth2ServiceInterface getRemoteOAuth2Interface() {
		return AaspClientFactory.getOAuth2Service();
	}

	public PickerServiceInterface getRemotePickerService() {
		return AaspClientFactory.getPickerService();
	}

	/**
	 * Exception mapper for the mock AASP interface.
	 */
	public static final class MockAaspExceptionMapper implements ExceptionMapper<Throwable> {
		@Override
		public Response toResponse(final Throwable ex) {
			// Every exception thrown by a mock resource becomes the response ServiceException
			// builds, using the JVM default locale and a freshly created header map.
			return ServiceException.toResponse(ex, Locale.getDefault(), new MultiValuedMapImpl());
		}
	}

	public MockResteasyServer getServer() {
		return server;
	}
}
