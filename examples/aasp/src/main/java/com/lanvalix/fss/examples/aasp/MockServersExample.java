/*
 * Runs one pass against in-process AASP and Destiny mocks. It registers a provider and a consumer
 * from the same domain template, gets a token for the consumer, turns an LTI 1 launch into an HTML
 * form, and parses that form back into verification data. Last, it checks access to the Destiny
 * URL. Every step after registration uses the app ids and the consumer password from the two
 * RegistrationInfo objects, so the registrations come first. Both servers are shut down in
 * finally, even when a step throws.
 */
package com.lanvalix.fss.examples.aasp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.LaunchData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationData;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenInfo;
import com.lanvalix.fss.aasp.mock.MockAaspServer;
import com.lanvalix.fss.aasp.mock.MockDestinyServer;
import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;

/**
 * Starts the AASP and Destiny mock servers and walks through registration, an OAuth 2 token,
 * an LTI 1 launch and an access check, through the remote interfaces over HTTPS.
 */
public class MockServersExample {
	public static void main(String[] args) throws Exception {
		MockAaspServer aasp = new MockAaspServer();
		MockDestinyServer destiny = new MockDestinyServer();
		try {
			// The template is added through the mock interface, not the remote one, and before any
			// remote call. Its name is the same string that both createRegistration calls pass as
			// their first argument.
			aasp.getMockApplicationInterface().addDomainTemplate(new MockDomainTemplate("Destiny-1.0"));
			// Only the provider registration gets this URL, and the access check at the end
			// targets the same string.
			String destinyUrl = "https://127.0.0.1:" + destiny.getActualPort() + "/rest";

			ApplicationServiceInterface apps = aasp.getRemoteApplicationInterface();
			RegistrationInfo provider = apps.createRegistration("Destiny-1.0", "Example provider", "provider-1", destinyUrl, null, null, "100");
			RegistrationInfo consumer = apps.createRegistration("Destiny-1.0", "Example consumer", "consumer-1", null, null, null, "200");
			System.out.println("provider: " + Aasp.objectToJson(provider));
			System.out.println("consumer: " + Aasp.objectToJson(consumer));

			Oauth2ServiceInterface oauth = aasp.getRemoteOAuth2Interface();
			// The provider's app id comes before the consumer's id and password. That same
			// provider id is used below to ask for the token's state.
			TokenInfo token = oauth.createAccessToken("client_credentials", provider.getAppId(), consumer.getAppId(), consumer.getAppPassword(), null, null, null, null);
			System.out.println("token: " + Aasp.objectToJson(token));
			System.out.println("token state: " + Aasp.objectToJson(oauth.getAccessTokenState(provider.getAppId(), token.getAccessToken())));

			Lti1ServiceInterface lti = aasp.getRemoteLti1Interface();
			LaunchData launch = new LaunchData(consumer.getAppId(), consumer.getAppPassword(), provider.getAppId(), "https://tool.example/launch");
			launch.addProperty("user_id", "student-42");
			// The entity is read once as a String. Everything below parses that string, not the
			// Response.
			Response wrapper = lti.buildLtiWrapper(provider.getAppId(), launch);
			String html = wrapper.readEntity(String.class);
			System.out.println("LTI launch form:\n" + html);

			// The first action="..." attribute found in the HTML becomes the URL that the launch
			// is verified against.
			Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
			action.find();
			LaunchVerificationData received = new LaunchVerificationData(action.group(1), null);
			received.setMethod("POST");
			// Only pairs written as name="..." value="..." in that order, with one space between
			// them, are picked up. Values are copied as they appear in the HTML, so any character
			// entities stay undecoded.
			Matcher field = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
			while (field.find()) {
				received.addProperty(field.group(1), field.group(2));
			}
			System.out.println("LTI verification: " + Aasp.objectToJson(lti.verifyLtiWrapper(provider.getAppId(), received)));

			// The Destiny mock's callback is primed with an OK response for PIN 4711 before
			// checkAccess is called with that PIN.
			destiny.getMockApplicationCallbackInterface().mockCheckAccess(Response.ok(), "4711");
			System.out.println("access check of " + destinyUrl + " with PIN 4711: " + apps.checkAccess(destinyUrl, "4711"));
		} finally {
			destiny.shutdown();
			aasp.shutdown();
		}
	}
}
