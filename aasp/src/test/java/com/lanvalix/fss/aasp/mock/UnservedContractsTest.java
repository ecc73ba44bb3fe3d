/*
 * Exercises the remaining aasp client contracts end to end over HTTPS: one AaspContractsServer is
 * started on port 8894 with a keystore read from the classpath, and the shared ClientFactory
 * configuration for AaspClientFactory.SCOPE is pointed at it before any test runs. Each proxy
 * comes either from an AaspClientFactory getter or straight from ClientFactory.getInterface with
 * that scope, and each answer is checked for the values sent. AaspClientFactory.reset runs before
 * configure and again in stop, bracketing the changes this class makes to the shared scope
 * configuration.
 */
package com.lanvalix.fss.aasp.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fss.aasp.api.ReaderServiceInterface;
import com.lanvalix.fss.aasp.api.VerificationServiceInterface;
import com.lanvalix.fss.aasp.api.clientside.AaspAuthNotifyInterface;
import com.lanvalix.fss.aasp.api.clientside.AaspVersionInterface;
import com.lanvalix.fss.aasp.api.clientside.DestinyVersionInterface;
import com.lanvalix.fss.aasp.api.data.AASPVerificationVO;
import com.lanvalix.fss.aasp.api.data.DapUserVO;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;
import com.lanvalix.fss.stubs.aasp.AaspContractsServer;

import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The contracts MockAaspServer does not serve, through ClientFactory proxies of the "aasp" scope
 * against the stand-in in stubs/aasp, over HTTPS.
 */
public class UnservedContractsTest {

	/**
	 * Shared by every test in the class; created in start and torn down in stop.
	 */
	private static AaspContractsServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new AaspContractsServer(8894, "/test-self-signed.jks", "changeit");
		AaspClientFactory.reset();
		// Host, port and root path are set on the configuration returned for SCOPE only after
		// configure has run, so the order reset, configure, then the setters matters.
		AaspClientFactory.configure();
		final ClientConfiguration config = ClientFactory.getConfiguration(AaspClientFactory.SCOPE);
		config.setHost("127.0.0.1");
		// Takes the port from the server rather than repeating 8894, so the client follows
		// whatever the server reports.
		config.setPort(server.getPort());
		config.setRootPath(AaspClientFactory.ROOT_PATH);
	}

	@AfterClass
	public static void stop() {
		AaspClientFactory.reset();
		server.tearDown();
	}

	@Test
	public void contractsReachTheStandIn() throws Exception {
		Response response = AaspClientFactory.getRosterService().syncRosteringAssignment("rostering-1", "pw", "member-7", "ACTIVE", true);
		assertEquals(200, response.getStatus());
		// The body is checked as raw text for the member id passed as the third argument.
		assertTrue(response.readEntity(String.class).contains("\"member\":\"member-7\""));

		final ReaderServiceInterface reader = ClientFactory.getInterface(AaspClientFactory.SCOPE, ReaderServiceInterface.class);
		final DapUserVO user = reader.readerAuthInfo("reader-1", "site-1", "pat", "pw");
		// Only the presence of a session token is checked, not its value.
		assertNotNull(user.getDapSessionToken());

		final VerificationServiceInterface verify = ClientFactory.getInterface(AaspClientFactory.SCOPE, VerificationServiceInterface.class);
		assertEquals(200, verify.aaspVerification().getStatus());
		final AASPVerificationVO sent = verify.verification(AASPVerificationVO.ACTION_SEND_VERIFICATION_EMAIL_TO_EMAIL_ADDRESS_PROVIDED, "it@district.example");
		assertEquals(AASPVerificationVO.RESPONSE_EMAIL_WAS_SENT, sent.getResponse());
		assertEquals("it@district.example", sent.getEmailAddress());
		// The application id and key are registered on the server first, because the landing-point
		// call that follows is expected to report the link as valid for that pair.
		server.addApplication("destiny-9", "secret");
		response = verify.aaspVerificationLinkLandingPoint("destiny-9", "secret");
		assertTrue(response.readEntity(String.class).contains(AASPVerificationVO.RESPONSE_EMAIL_VALIDATION_IS_VALID));

		response = ClientFactory.getInterface(AaspClientFactory.SCOPE, AaspAuthNotifyInterface.class).serviceLogout("tok-3");
		assertEquals(200, response.getStatus());
		// The logout token must come back inside an XML token element.
		assertTrue(response.readEntity(String.class).contains("<token>tok-3</token>"));

		// Each version interface must answer with the API_VERSION constant on the client side, so
		// a mismatch between client and server constants fails here.
		assertEquals(Integer.valueOf(AaspVersionInterface.API_VERSION), ClientFactory.getInterface(AaspClientFactory.SCOPE, AaspVersionInterface.class).getApiVersion());
		assertEquals(Integer.valueOf(DestinyVersionInterface.API_VERSION), ClientFactory.getInterface(AaspClientFactory.SCOPE, DestinyVersionInterface.class).getApiVersion());
	}
}
