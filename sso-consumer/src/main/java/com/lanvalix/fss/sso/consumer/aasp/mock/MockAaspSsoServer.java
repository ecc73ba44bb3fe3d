/*
 * Runs an embedded REST server that exposes a MockAaspSsoService at "/sso" under ROOT_PATH on the
 * loopback host. It also points the "aasp-sso" client configuration at that server, so client code
 * under test calls the mock. Tests reach the service through getMockAaspSsoService to set its
 * canned answers. shutdown tears the server down and clears the field.
 */
package com.lanvalix.fss.sso.consumer.aasp.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;
import com.lanvalix.fsc.ws.ssl.SSLMode;

// @formatter:off
public class MockAaspSsoServer {
    public static final String SERVER_HOST = "127.0.0.1";
    public static final int BASE_HTTP_PORT = 8880;
    public static final String ROOT_PATH = "aasp/service";
    public static final String KEYSTORE_FILE = "/mock/mockeasyserver.ks";
    public static final String KEYSTORE_PASSWORD = "changeit";

    // @formatter:on

    private MockResteasyServer server = null;
    private MockAaspSsoService mockSsoService = null;

    /**
     * Passes null for both the keystore name and the keystore password.
     */
    public MockAaspSsoServer() throws Exception {
        this(null, null);
    }

    /**
     * The service is registered as a singleton, so the instance returned by getMockAaspSsoService
     * is the same one that answers requests.
     */
    public MockAaspSsoServer(String keystoreName, String keystorePassword) throws Exception {
        this.mockSsoService = new MockAaspSsoService();
        this.server = new MockResteasyServer(BASE_HTTP_PORT, keystoreName, keystorePassword);
        this.server.addSingletonResource(mockSsoService, "/sso");
        this.server.setRootPath(ROOT_PATH);
        this.server.setHostName(SERVER_HOST);

        // Point the client configuration at the port the server actually uses
        int actualPort = this.server.getPort();
        ClientConfiguration config = ClientConfiguration.getInstance("aasp-sso");
        config.setHost(SERVER_HOST);
        config.setPort(actualPort);
        config.setRootPath(ROOT_PATH);
        // The client always uses plain HTTP, even when a keystore is supplied to the server.
        config.setSSLMode(SSLMode.NONE);
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void shutdown() {
        if (this.server != null) {
            this.server.tearDown();
            this.server = null;
        }
    }

    public MockAaspSsoService getMockAaspSsoService() {
        return this.mockSsoService;
    }

    /**
     * Returns null once shutdown has run.
     */
    public MockResteasyServer getServer() {
        return this.server;
    }
}
