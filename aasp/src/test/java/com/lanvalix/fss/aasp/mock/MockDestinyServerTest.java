/*
 * Integration tests that start MockAaspServer, MockDestinyServer and MockSubscriptionCheckServer
 * together once for the class and drive them over HTTPS and plain HTTP. They check
 * Aasp.checkAccess and refreshRegistration against the Destiny mock's callback, the site list and
 * the SSO landing through ClientFactory proxies, and the subscription server's XML answers. The
 * mocks are shared by all tests, so each test sets or resets the mock state it depends on before
 * calling.
 */
package com.lanvalix.fss.aasp.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.clientside.AaspValidateInterface;
import com.lanvalix.fss.aasp.api.clientside.DestinyInterface;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoValue;
import com.lanvalix.fss.aasp.mock.services.MockAaspSsoService;
import com.lanvalix.fss.aasp.mock.services.MockApplicationCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MockDestinyServer and MockSubscriptionCheckServer share base port 8882 and run at once;
 * the Destiny mock's SSO landing redeems tokens at a running MockAaspServer.
 */
public class MockDestinyServerTest {

	private static MockAaspServer aasp;
	private static MockDestinyServer destiny;
	private static MockSubscriptionCheckServer subscriptions;
	private static String destinyUrl;

	@BeforeClass
	public static void start() throws Exception {
		aasp = new MockAaspServer();
		destiny = new MockDestinyServer();
		subscriptions = new MockSubscriptionCheckServer();
		// The port is read from the running mock rather than assumed, because the Destiny and
		// subscription mocks share a base port.
		destinyUrl = "https://127.0.0.1:" + destiny.getActualPort() + "/rest";
	}

	@AfterClass
	public static void stop() {
		// Servers are shut down in the reverse order of their start.
		subscriptions.shutdown();
		destiny.shutdown();
		aasp.shutdown();
	}

	@Test
	public void callbackPingAnswersWithThePin() {
		final MockApplicationCallback callback = destiny.getMockApplicationCallbackInterface();
		// The callback is set to accept PIN 4711, so a different PIN fails the check.
		callback.mockCheckAccess(Response.ok(), "4711");
		assertTrue(Aasp.checkAccess(destinyUrl, "4711"));
		assertFalse(Aasp.checkAccess(destinyUrl, "0000"));
		// A null PIN passes against the callback, unlike a wrong one.
		assertTrue(Aasp.checkAccess(destinyUrl, null));

		// Once the callback answers 503, even the right PIN counts as a failed access check.
		callback.mockCheckAccess(Response.status(503), "4711");
		assertFalse(Aasp.checkAccess(destinyUrl, "4711"));
	}

	@Test
	public void refreshRegistrationReachesTheCallback() {
		Aasp.refreshRegistration("access-token-1", destinyUrl);
		assertEquals("access-token-1", destiny.getMockApplicationCallbackInterface().getRefreshRegistrationToken());
	}

	@Test
	public void accessCheckAndRefreshNeedATrustedCertificate() {
		destiny.getMockApplicationCallbackInterface().mockCheckAccess(Response.ok(), "4711");
		// Without the trust-store property the mock's certificate is not trusted; checkAccess then
		// returns false and refreshRegistration does not reach the callback, and neither call
		// throws.
		final String trustStore = System.clearProperty("javax.net.ssl.trustStore");
		try {
			assertFalse(Aasp.checkAccess(destinyUrl, "4711"));
			Aasp.refreshRegistration("access-token-2", destinyUrl);
			assertNotEquals("access-token-2", destiny.getMockApplicationCallbackInterface().getRefreshRegistrationToken());
		} finally {
			// Restored in finally so that later tests in this JVM still reach the mock servers.
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
	}

	@Test
	public void siteList() {
		destiny.getMockDestinyInterface().setDestinySiteInfo(new DestinySiteInfoVO(Arrays.asList(
				new DestinySiteInfoValue("Example High School", "100", true), new DestinySiteInfoValue("Demo Site", "300", false))));
		final DestinyInterface client = ClientFactory.getInterface("Destiny", DestinyInterface.class, "127.0.0.1", destiny.getActualPort(), "/rest", SSLMode.EASY);

		// The two sites come back in the order set above, and the second has its visibility flag
		// false.
		final DestinySiteInfoVO sites = client.getDestinySiteInfo("token");
		assertEquals(2, sites.getDestinySiteInfoList().size());
		assertEquals("Demo Site", sites.getDestinySiteInfoList().get(1).getDisplayableSiteName());
		assertFalse(sites.getDestinySiteInfoList().get(1).getPublicallyVisible());
	}

	@Test
	public void ssoValidateRedeemsTheTokenAtAasp() throws Exception {
		// reset clears what an earlier call stored, so getToken and getStatus below reflect only
		// the call that follows.
		destiny.reset();
		// Points the landing's token redemption at the running MockAaspServer, with the SSO mock's
		// app id and password.
		destiny.getMockValidateService().setAaspRedeemTokenUrl("https://127.0.0.1:" + aasp.getServer().getPort() + "/aasp/service/sso/redeemTokenMock",
				MockAaspSsoService.APP_ID, MockAaspSsoService.APP_PASSWORD);
		final AaspValidateInterface landing = ClientFactory.getInterface("Destiny", AaspValidateInterface.class, "127.0.0.1", destiny.getActualPort(), "/rest", SSLMode.EASY);

		// An AUTHENTICATED validation with the valid token is redeemed at the AASP mock, answers
		// 200 with the authenticated result, and the token is stored.
		Response response = landing.validate("AUTHENTICATED", "ok", MockAaspSsoService.TOKEN_VALID);
		assertEquals(200, response.getStatus());
		assertEquals(MockAaspSsoService.PWC_AUTHENTICATED, response.readEntity(String.class));
		assertEquals(MockAaspSsoService.TOKEN_VALID, destiny.getMockValidateService().getToken());

		destiny.reset();
		// A NOT_AUTHENTICATED status is answered with 403 and recorded as the status.
		response = landing.validate("NOT_AUTHENTICATED", "no", "x");
		assertEquals(403, response.getStatus());
		assertEquals("NOT_AUTHENTICATED", destiny.getMockValidateService().getStatus());
	}

	@Test
	public void subscriptionXmlForKnownAndUnknownCustomer() throws Exception {
		// Although the two servers share a base port, the subscription server must end up on a
		// different port than the Destiny mock.
		assertNotEquals(destiny.getActualPort(), subscriptions.getPort());
		subscriptions.addCustomerNumber("IL-1001", "FSC-77");
		final String url = "http://127.0.0.1:" + subscriptions.getPort() + "/rest/subscription?customernumber=";

		// A registered customer number gets XML with its mapped FSC number; an unknown one gets a
		// message without that element.
		assertTrue(get(url + "IL-1001").contains("<FSCCustomerNumber>FSC-77</FSCCustomerNumber>"));
		final String unknown = get(url + "WI-2");
		assertTrue(unknown.contains("do not have an active subscription"));
		assertFalse(unknown.contains("FSCCustomerNumber"));
	}

	private static String get(final String url) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		// Only 200 answers are expected here, so the body is always read from the input stream.
		assertEquals(200, connection.getResponseCode());
		try(InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
