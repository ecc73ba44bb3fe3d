/*
 * Starts a MockLtiTool, fetches its /launch page over plain HTTP and checks that the answer is an
 * HTML form that submits itself by script to the consumer's SSO path, carrying the user and
 * consumer fields passed to MockLtiTool.instance. The hidden fields are scraped with regular
 * expressions and handed, with the form's action URL, to a ServerHelper whose
 * OAuthSignatureValidator holds the same secret, so the test passes only if the tool signed the
 * launch with it. The tool is shut down in finally so its port is released even when an assertion
 * fails.
 */
package com.lanvalix.fss.aasp.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fsc.crypto.oauth.OAuthSecret;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator;
import com.lanvalix.fsc.crypto.oauth.ValidationOptions;
import com.lanvalix.fss.lti.server.ServerHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MockLtiToolTest {

	@Test
	public void launchServesASelfPostingSignedForm() throws Exception {
		final MockLtiTool tool = MockLtiTool.instance("consumer-1", "tool-secret", "https://127.0.0.1:8443", "pat@example.org", "user-9");
		try {
			final HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + tool.getPort() + "/launch").openConnection();
			assertEquals(200, connection.getResponseCode());
			assertTrue(connection.getContentType().startsWith("text/html"));
			final String html;
			try(InputStream in = connection.getInputStream()) {
				html = new String(in.readAllBytes(), "UTF-8");
			}
			assertTrue(html.contains("submit()"));
			// The expected action shows how the target is built: the base URL given to instance,
			// then /aasp/service/sso/lti/, then the consumer key.
			final Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
			assertTrue(action.find());
			assertEquals("https://127.0.0.1:8443/aasp/service/sso/lti/consumer-1", action.group(1));

			final Map<String,String[]> fields = new HashMap<String,String[]>();
			// Assumes each input writes name before value with one space between; each value goes
			// into a one-element array because RequestVO takes multi-valued parameters, and a
			// repeated name keeps only its last value.
			final Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
			while(input.find()) {
				fields.put(input.group(1), new String[] {input.group(2)});
			}
			assertEquals("user-9", fields.get("user_id")[0]);
			assertEquals("pat@example.org", fields.get("lis_person_contact_email_primary")[0]);
			assertEquals("consumer-1", fields.get("oauth_consumer_key")[0]);

			final OAuthSignatureValidator.RequestVO launch = new OAuthSignatureValidator.RequestVO("POST", action.group(1), null, fields);
			final ValidationOptions options = new ValidationOptions(ValidationOptions.NonceHandling.NONE, true, 5);
			final OAuthSignatureValidator validator = new OAuthSignatureValidator(new OAuthSecret("tool-secret"), options);
			// The signature is checked against the same POST method and action URL the form
			// submits to, so a change to either breaks it.
			assertEquals(200, new ServerHelper(validator).validate(launch).getHttpStatusCode());
			// Only the single GET of /launch has been recorded by the tool at this point.
			assertEquals(1, tool.getRequestHistory().size());
		}
		finally {
			tool.shutdown();
		}
	}
}
