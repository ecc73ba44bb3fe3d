/*
 * Integration tests that drive the AASP services through the remote interfaces handed out by
 * AaspClientFactory, against a MockAaspServer and with a MockDestinyServer for callback checks.
 * Setup runs once: it resets the factory, starts both servers, configures the factory, adds two
 * domain templates and registers a provider and a consumer that several tests share. Each test
 * checks a success path and also the ServiceException status and message key of the failure cases.
 */
package com.lanvalix.fss.aasp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.data.BulkRegistrationResult;
import com.lanvalix.fss.aasp.api.data.LaunchData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationResult;
import com.lanvalix.fss.aasp.api.data.NameValuePair;
import com.lanvalix.fss.aasp.api.data.RegistrationAttribute;
import com.lanvalix.fss.aasp.api.data.RegistrationError;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ThirdPartyVendorInfo;
import com.lanvalix.fss.aasp.api.data.TokenInfo;
import com.lanvalix.fss.aasp.api.data.TypedId;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;
import com.lanvalix.fss.aasp.api.token.Token;
import com.lanvalix.fss.aasp.api.token.TokenFSS1;
import com.lanvalix.fss.aasp.mock.MockAaspDataStore;
import com.lanvalix.fss.aasp.mock.MockAaspServer;
import com.lanvalix.fss.aasp.mock.MockDestinyServer;
import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;
import com.lanvalix.fss.aasp.mock.data.MockPrincipalGrant;
import com.lanvalix.fss.aasp.mock.data.MockSiteInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The AASP services through AaspClientFactory's remote interfaces against MockAaspServer (HTTPS, SSL EASY).
 */
public class AaspServicesTest {

	private static MockAaspServer aasp;
	private static MockDestinyServer destiny;
	private static RegistrationInfo provider;
	private static RegistrationInfo consumer;

	@BeforeClass
	public static void start() throws Exception {
		// Resetting first clears factory state left by any earlier test class; configure runs only
		// after both servers are up.
		AaspClientFactory.reset();
		aasp = new MockAaspServer();
		destiny = new MockDestinyServer();
		AaspClientFactory.configure();
		MockDomainTemplate reader = new MockDomainTemplate("Reader-1.0");
		// Only the provider's template is set to allow refresh tokens; the Destiny-1.0 template
		// keeps its default.
		reader.setAllowRefreshTokens(true);
		aasp.getMockApplicationInterface().addDomainTemplate(reader);
		aasp.getMockApplicationInterface().addDomainTemplate(new MockDomainTemplate("Destiny-1.0"));
		// The provider uses the Reader template and the consumer the Destiny one; the tests use
		// them as the two sides of token, endpoint and launch calls.
		provider = register("Reader-1.0", "Reader");
		consumer = register("Destiny-1.0", "Library");
	}

	@AfterClass
	public static void stop() {
		destiny.shutdown();
		aasp.shutdown();
		AaspClientFactory.reset();
	}

	private static RegistrationInfo register(String template, String name) throws ServiceException {
		// Each registration gets a fresh GUID and an endpoint URL built from its name, which
		// registrationQueries reads back for the provider.
		return AaspClientFactory.getApplicationService().createRegistration(template, name, Aasp.makeGUID(), "https://127.0.0.1/" + name, null, null, "100");
	}

	/**
	 * Runs the call and requires a ServiceException with the given status and message key; a
	 * normal return fails the test, and any other exception propagates.
	 */
	private static void assertFails(int status, String key, Call call) throws Exception {
		try {
			call.run();
			// fail throws an AssertionError, not a ServiceException, so the catch below does not
			// swallow it.
			fail("expected " + key);
		} catch (ServiceException ex) {
			assertEquals(status, ex.getStatus());
			assertEquals(key, ex.getMessageKey());
		}
	}

	interface Call {
		void run() throws Exception;
	}

	@Test
	public void registrationLifecycle() throws Exception {
		ApplicationServiceInterface apps = AaspClientFactory.getApplicationService();
		// A fresh registration rather than the shared consumer, because this test deletes it at
		// the end.
		RegistrationInfo created = register("Destiny-1.0", "School");
		String id = created.getAppId(), pw = created.getAppPassword();
		// The generated id is expected to start with the template's family in lower case.
		assertTrue(id.startsWith("destiny-"));
		assertNotNull(created.getSigningSecret());

		RegistrationInfo read = apps.retrieveRegistration(id, pw);
		assertEquals("School", read.getAppName());
		// A retrieved registration carries no password, so id and pw from the create result are
		// used for every later call.
		assertNull(read.getAppPassword());
		read.setAppName("School 2");
		assertEquals("School 2", apps.updateRegistration(read, id, pw).getAppName());
		assertFails(401, "Aasp.error_invalid_password", () -> apps.retrieveRegistration(id, "wrong"));

		RegistrationAttribute attribute = new RegistrationAttribute();
		attribute.setName("WBBURL");
		attribute.setValue("https://wbb.example");
		// The attribute list is stored as given and read back by position; after the delete, reads
		// give an empty list rather than an error.
		apps.setRegistrationAttributes(Collections.singletonList(attribute), id, pw);
		assertEquals("https://wbb.example", apps.getRegistrationAttributes(id, pw).get(0).getValue());
		apps.deleteRegistrationAttributes(id, pw);
		assertTrue(apps.getRegistrationAttributes(id, pw).isEmpty());

		RegistrationInfo child = new RegistrationInfo();
		child.setTemplate("Destiny-1.0");
		child.setAppName("Child");
		RegistrationInfo orphan = new RegistrationInfo();
		orphan.setTemplate("Unknown-1.0");
		// Failing on a missing template is switched on only around the bulk call and off again
		// because the mock is shared; with it on, orphan's unknown template is reported as a
		// failed entry while child still succeeds.
		aasp.getMockApplicationInterface().setFailOnMissingDomainTemplate(true);
		BulkRegistrationResult bulk = apps.createChildRegistrations(id, pw, Arrays.asList(child, orphan));
		aasp.getMockApplicationInterface().setFailOnMissingDomainTemplate(false);
		assertEquals(RegistrationError.Reason.TEMPLATE_NOT_FOUND, bulk.getFailedRegistrations().get(0).getReason());
		// Successes and failures come back in separate lists, so index 0 of each refers to child
		// and to orphan.
		String childId = bulk.getSuccessfulRegistrations().get(0).getAppId();
		child.setAppName("Child 2");
		assertEquals("Child 2", apps.updateChildRegistration(id, pw, childId, child).getAppName());
		// A registration other than the parent, here the shared consumer, may not update the
		// child: 403 with the not-owner key.
		assertFails(403, "Aasp.error_parent_not_owner", () -> apps.updateChildRegistration(consumer.getAppId(), consumer.getAppPassword(), childId, child));
		assertEquals(200, apps.deleteChildRegistration(id, pw, childId).getStatus());

		Response deleted = apps.deleteRegistration(id, pw);
		// Deletion answers with a plain-text confirmation naming the id; later lookups give 404.
		assertEquals("Registration " + id + " removed.", deleted.readEntity(String.class));
		assertFails(404, "Aasp.error_domainregistration_not_found", () -> apps.retrieveRegistration(id, pw));
	}

	@Test
	public void registrationQueries() throws Exception {
		ApplicationServiceInterface apps = AaspClientFactory.getApplicationService();
		String id = consumer.getAppId(), pw = consumer.getAppPassword();
		assertEquals("https://127.0.0.1/Reader", apps.getServiceEndpointInfo(provider.getAppId(), id, pw).getServiceEndpointUrl());
		// Lookup by family and version in lower case still finds the Reader provider.
		assertEquals(provider.getAppId(), apps.getServiceEndpointInfos("reader", "1.0", id, pw).get(0).getAppId());

		// An FSS1 token issued by the provider and signed with its signing secret, naming the
		// consumer, with a 60-second expiry and null user and grants; the token-based calls below
		// take it.
		String token = new TokenFSS1(provider.getAppId(), provider.getSigningSecret(), id, "DESTINY-1.0", TokenFSS1.buildExpiry(60), null, null).asString();
		List<ThirdPartyVendorInfo> vendors = apps.getThirdPartyVendors(token);
		assertEquals("Overdrive", vendors.get(0).getFamily());
		// launchToVendor answers with a 303 redirect whose Location carries the validation status.
		Response launch = apps.launchToVendor(id, pw, Token.makeSsoToken(), "overdrive-1000-0001", new AaspEncryptedPayload());
		assertEquals(303, launch.getStatus());
		assertTrue(launch.getLocation().toString().contains("validationStatus=AUTHENTICATED"));

		assertEquals("0", apps.verifySiteSubscription("100", "Biblionasium", token).getSubStatus());
		assertEquals("rostering-ABCD-EFGH", apps.getRosteringAppInfo(id, pw).getAppId());
		// For an id with no rostering agent the 404's message key is the English text itself, not
		// an Aasp key.
		assertFails(404, "Application has no registered Rostering Agent", () -> apps.getRosteringAppInfo("destiny-ABCD-NONE", pw));
		assertTrue(apps.scheduleDestinyScraper(token));
		assertFails(401, "AaspService.error_invalid_token", () -> apps.scheduleDestinyScraper("no-token"));

		// The Destiny mock's callback is set to accept PIN 4711, and the service is given the
		// mock's REST base URL.
		destiny.getMockApplicationCallbackInterface().mockCheckAccess(Response.ok(), "4711");
		String destinyUrl = "https://127.0.0.1:" + destiny.getActualPort() + "/rest";
		assertTrue(apps.checkAccess(destinyUrl, "4711"));
		// A null PIN is refused here with 400, although MockDestinyServerTest shows the callback
		// itself accepting a null PIN.
		assertFails(400, "Aasp.error_pin_is_required", () -> apps.checkAccess(destinyUrl, null));
	}

	@Test
	public void oauth2Tokens() throws Exception {
		Oauth2ServiceInterface oauth = AaspClientFactory.getOAuth2Service();
		String providerId = provider.getAppId(), id = consumer.getAppId(), pw = consumer.getAppPassword();

		String access = oauth.createAccessToken("client_credentials", providerId, id, pw, null, null, null, null).getAccessToken();
		assertEquals("valid", oauth.getAccessTokenState(providerId, access).getTokenState());
		assertEquals(id, oauth.getAccessTokenState(providerId, access).getConsumerId());
		// An expiry 60 seconds in the past is reported as expired, while changing the ids inside a
		// token below gives invalid.
		String expired = new TokenFSS1(providerId, provider.getSigningSecret(), id, "DESTINY-1.0", TokenFSS1.buildExpiry(-60), null, null).asString();
		assertEquals("expired", oauth.getAccessTokenState(providerId, expired).getTokenState());
		assertEquals("invalid", oauth.getAccessTokenState(providerId, access.replace(id, providerId)).getTokenState());
		// A wrong password and an unknown provider both give the generic invalid_request error,
		// while a missing password names the parameter in the format AaspTest checks for
		// validateParams.
		assertEquals("invalid_request", oauth.createAccessToken("client_credentials", providerId, id, "wrong", null, null, null, null).getError());
		assertEquals("invalid_request", oauth.createAccessToken("client_credentials", "unknown", id, pw, null, null, null, null).getError());
		assertEquals("application password must be supplied.", oauth.createAccessToken("client_credentials", providerId, id, null, null, null, null, null).getError());

		String bearer = oauth.createBearerToken(id, pw, "jdoe", "read,write", 60, false).getAccessToken();
		// By these four results, the first scope list must all be held, the second needs at least
		// one held, and the third must not be held: the token holds write but not admin.
		assertEquals("valid", oauth.getBearerTokenState(id, pw, bearer, "read,write", null, null).getTokenState());
		assertEquals("invalid", oauth.getBearerTokenState(id, pw, bearer, "read,admin", null, null).getTokenState());
		assertEquals("valid", oauth.getBearerTokenState(id, pw, bearer, null, "admin,write", "admin").getTokenState());
		assertEquals("invalid", oauth.getBearerTokenState(id, pw, bearer, null, null, "write").getTokenState());

		// The data store is reached by reflection on its dataStore field, to plant a principal
		// grant whose token is a fresh auth code.
		Field field = MockAaspServer.class.getDeclaredField("dataStore");
		field.setAccessible(true);
		String code = Token.makeAuthToken();
		((MockAaspDataStore) field.get(aasp)).putPrincipalGrant(new MockPrincipalGrant(1, code));
		// Exchanging the code yields an access token and a refresh token; per MockPrincipalGrant,
		// the grant's token then becomes that refresh token.
		TokenInfo first = oauth.createAccessToken("authorization_code", providerId, id, pw, "https://127.0.0.1/cb", code, null, null);
		assertEquals("valid", oauth.getAccessTokenState(providerId, first.getAccessToken()).getTokenState());
		// Sending the refresh token under the same authorization_code grant type gives a new
		// access token and the same refresh token again.
		TokenInfo refreshed = oauth.createAccessToken("authorization_code", providerId, id, pw, "https://127.0.0.1/cb", first.getRefreshToken(), null, null);
		assertEquals(first.getRefreshToken(), refreshed.getRefreshToken());
		assertEquals("valid", oauth.getAccessTokenState(providerId, refreshed.getAccessToken()).getTokenState());
		// The auth code cannot be exchanged a second time, and a wrong password fails even with a
		// valid refresh token.
		assertEquals("invalid_request", oauth.createAccessToken("authorization_code", providerId, id, pw, "https://127.0.0.1/cb", code, null, null).getError());
		assertEquals("invalid_request", oauth.createAccessToken("authorization_code", providerId, id, "wrong", "https://127.0.0.1/cb", first.getRefreshToken(), null, null).getError());
	}

	@Test
	public void domainTemplateFoundByItsGivenName() {
		// Uses its own data store, not the server's, so shared state is untouched; the name with a
		// space checks that it is stored and found as given.
		MockAaspDataStore store = new MockAaspDataStore();
		store.putDomainTemplate(new MockDomainTemplate("Reader Plus-1.0"));
		assertNotNull(store.getDomainTemplate("Reader Plus-1.0"));
		assertNotNull(store.removeDomainTemplate("Reader Plus-1.0"));
	}

	@Test
	public void lti1LaunchSignedAndVerified() throws Exception {
		Lti1ServiceInterface lti = AaspClientFactory.getLti1Service();
		// The consumer's credentials sign a launch to the provider's tool URL; user_id is an extra
		// signed parameter.
		LaunchData launchData = new LaunchData(consumer.getAppId(), consumer.getAppPassword(), provider.getAppId(), "https://127.0.0.1/tool/launch");
		launchData.addProperty("user_id", "42");
		Response wrapper = lti.buildLtiWrapper(provider.getAppId(), launchData);
		assertEquals(200, wrapper.getStatus());
		String html = wrapper.readEntity(String.class);
		assertTrue(html.contains("action=\"https://127.0.0.1/tool/launch\""));

		// The verification request is rebuilt with the same URL and method POST plus every field
		// of the form, as the receiving tool would see the post.
		LaunchVerificationData verification = new LaunchVerificationData("https://127.0.0.1/tool/launch", null);
		verification.setMethod("POST");
		// The pattern takes each name attribute followed directly by a value attribute, and it
		// takes only values without a double quote.
		Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
		while (input.find()) {
			verification.addProperty(input.group(1), input.group(2));
		}
		LaunchVerificationResult result = lti.verifyLtiWrapper(provider.getAppId(), verification);
		assertEquals(consumer.getAppId(), result.getConsumerId());
		// The result names the signing consumer and its template family in upper case.
		assertEquals("DESTINY", result.getConsumerTemplateFamily());

		// Changing one signed parameter after signing must make verification fail with 401.
		for (NameValuePair property : verification.getProperties()) {
			if ("user_id".equals(property.getName())) {
				property.setValue("43");
			}
		}
		try {
			lti.verifyLtiWrapper(provider.getAppId(), verification);
			fail();
		} catch (ServiceException ex) {
			assertEquals(401, ex.getStatus());
		}
	}

	@Test
	public void pickerSites() throws Exception {
		PickerServiceInterface picker = AaspClientFactory.getPickerService();
		// One site owned by the consumer, reachable by pick-list id pick-1 and by shelf id
		// shelf-1.
		aasp.getMockPickerService().addSite(new MockSiteInfo(consumer.getAppId(), "pick-1", "shelf-1", "Example High"));
		assertEquals("WI", picker.aaspPickGetLocationList().getLocations().get(1).getDisplayable());
		// A FOLLETTSHELFID prefix looks the site up by shelf id and a bare value by pick-list id,
		// as TypedId documents.
		assertEquals("Example High", picker.retrieveSiteInfo(TypedId.valueOf("FOLLETTSHELFID:shelf-1")).getSiteName());
		assertEquals("shelf-1", picker.retrieveSiteInfo(TypedId.valueOf("pick-1")).getLanvalixShelfId());
		// The pick-list id given with the shelf type finds nothing, which shows that the type
		// prefix selects the id that is matched.
		assertFails(404, "Aasp.error_siteinfo_not_found", () -> picker.retrieveSiteInfo(TypedId.valueOf("FOLLETTSHELFID:pick-1")));
	}
}
