/*
 * Runs two single-sign-on logins from a plain main method, acting as the web application with
 * in-memory request and session objects. For AASP it starts a MockAaspSsoServer, points the
 * consumer configuration at the server's port, and prints the login redirect. It then takes the
 * server's answer as a request, lets LoginStrategy.fromIdpResponse choose the strategy for it,
 * authenticates it and prints a logout redirect. For the form login it posts alice's credentials
 * twice, with PASSWORD_CHECK deciding the result. The finally block shuts the server down whether
 * or not a step throws.
 */
package com.lanvalix.fss.examples.sso;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.AuthenticationListener;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.MockAaspSsoServer;
import com.lanvalix.fss.sso.consumer.aasp.mock.MockAaspSsoService;
import com.lanvalix.fss.sso.consumer.form.FormLoginStrategy;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

/**
 * Acts as the web application: logs a user in through the AASP SSO mock (over HTTPS) and through the form strategy,
 * printing the redirects and the principals.
 */
public class SsoExample {
	/**
	 * Used as the URL of every simulated request and as the return-to URL given to both the AASP
	 * server and the strategy.
	 */
	private static final String APP_URL = "http://app.example/sso";

	/** The application's check of the form login: only alice with her password. */
	private static final AuthenticationListener PASSWORD_CHECK = new AuthenticationListener() {
		// Sets AUTHENTICATED, a NAME claim and a local identifier only when the token is exactly
		// "alice:wonderland". Any other token, including null, leaves the principal as the
		// strategy handed it over.
		public void beforeAuthenticateToken(HttpServletRequest request, String token, PrincipalWithClaims principal) {
			if ("alice:wonderland".equals(token)) {
				principal.setStatus(AuthenticationStatus.AUTHENTICATED);
				principal.getClaims().add(new Claim(ClaimType.NAME, "Alice Liddell"));
				principal.setLocalIdentifier("alice");
			}
		}

		public void onAuthenticationSuccess(HttpServletRequest request, PrincipalWithClaims principal) {
		}

		public void onAuthenticationFailure(HttpServletRequest request, AuthenticationStatus status) {
		}
	};

	public static void main(String[] args) throws Exception {
		// Created before the try so that the finally block can always shut it down.
		MockAaspSsoServer server = new MockAaspSsoServer(MockAaspSsoServer.KEYSTORE_FILE, MockAaspSsoServer.KEYSTORE_PASSWORD);
		try {
			ConsumerConfiguration config = new ConsumerConfiguration();
			try (InputStream in = SsoExample.class.getResourceAsStream("/consumer.properties")) {
				config.getProperties().load(in);
			}
			// Replaces any port in the properties file with the port the running server reports.
			config.getProperties().setProperty("aasp.server.port", String.valueOf(server.getServer().getPort()));
			MockAaspSsoService aaspMock = server.getMockAaspSsoService();
			aaspMock.setReturnToUrl(APP_URL);
			// Every request below gets this one session, so they all share whatever session state
			// the strategies keep.
			HttpSession session = new HttpSessionForTesting(null);

			LoginStrategy aasp = LoginStrategy.fromClassName(AaspLoginStrategy.class.getName());
			aasp.setConfiguration(config);
			System.out.println("AASP login redirect: " + aasp.authenticate(new HttpServletRequestForTesting(session, "GET", APP_URL, null),
					new SsoParameter(SsoParameter.RETURN_TO_URL, APP_URL)).getLocation());
			// The server's authentication result arrives as a request to the application, the way
			// the redirect would deliver it.
			HttpServletRequest back = aaspMock.getAuthenticationResultAsRequest();
			System.out.println("AASP return: " + back.getRequestURL() + "?" + back.getQueryString());
			// The strategy is chosen from the returned request itself, not taken from the AASP
			// strategy built above.
			LoginStrategy strategy = LoginStrategy.fromIdpResponse(back, config);
			print("AASP login", strategy.authenticateToken(back));
			System.out.println("AASP logout redirect: " + strategy.logout(back, new SsoParameter(SsoParameter.APP_RELAYSTATE, "home")).getLocation());

			LoginStrategy form = LoginStrategy.fromClassName(FormLoginStrategy.class.getName());
			form.setConfiguration(config);
			System.out.println("Form login redirect: " + form.authenticate(new HttpServletRequestForTesting(session, "GET", APP_URL, null)).getLocation());
			// First the right password, then a wrong one. Only "wonderland" builds the token
			// PASSWORD_CHECK accepts.
			for (String password : new String[] {"wonderland", "wrong"}) {
				HttpServletRequest post = new HttpServletRequestForTesting(session, "POST", APP_URL, "username=alice&password=" + password);
				print("Form login of alice with password '" + password + "'", LoginStrategy.fromIdpResponse(post, config).authenticateToken(post, PASSWORD_CHECK));
			}
		} finally {
			server.shutdown();
		}
	}

	/**
	 * Prints the status on one line and then each claim indented as type = value. A principal with
	 * no claims prints only the status line.
	 */
	private static void print(String what, PrincipalWithClaims principal) {
		System.out.println(what + ": " + principal.getStatus());
		for (Claim claim : principal.getClaims()) {
			System.out.println("  " + claim.getType() + " = " + claim.getValue());
		}
	}
}
