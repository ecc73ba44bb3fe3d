/*
 * Runs one login and logout through GooglePlusLoginStrategy without a browser or servlet
 * container, taking the browser's part by hand. The strategy's first response redirects to the
 * sign-in server started first, whose Location answer is replayed as the callback request;
 * LoginStrategy.fromIdpResponse picks a handler from that callback, and the handler turns it into
 * a PrincipalWithClaims stored through AuthenticationManager. Every request shares one
 * HttpSessionForTesting, acting as a single browser session across login, callback and logout.
 */
package com.lanvalix.fss.examples.googleplus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.AuthenticationManager;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.consumer.googleplus.GooglePlusLoginStrategy;
import com.lanvalix.fss.sso.enums.ClaimType;
import com.lanvalix.fss.stubs.google.GoogleSignInStandIn;

/**
 * Acts as the web application of one browser session: logs in with Google (the stand-in, whose
 * host names the JVM settings point at 127.0.0.1) and logs out again.
 */
public class GooglePlusExample {
	public static void main(String[] args) throws Exception {
		// Created before anything else and stopped in finally, so the server does not outlive main
		// when a step throws.
		GoogleSignInStandIn google = new GoogleSignInStandIn("jane.doe@example.org", "Jane", "Doe");
		try {
			ConsumerConfiguration config = new ConsumerConfiguration();
			// consumer.properties must be on the classpath; if it is missing, the stream is null
			// and load fails.
			try (InputStream in = GooglePlusExample.class.getResourceAsStream("/consumer.properties")) {
				config.getProperties().load(in);
			}
			HttpSession session = new HttpSessionForTesting(null);
			GooglePlusLoginStrategy strategy = new GooglePlusLoginStrategy();
			strategy.setConfiguration(config);

			Response login = strategy.authenticate(request(session, "http://localhost:8080/app/login"));
			System.out.println("login redirect: " + login.getStatus() + " " + login.getLocation());
			HttpURLConnection page = (HttpURLConnection) login.getLocation().toURL().openConnection();
			// Redirects are not followed so the Location header, the callback URL with its query,
			// can be read and replayed through the session.
			page.setInstanceFollowRedirects(false);
			String callbackUrl = page.getHeaderField("Location");
			System.out.println("Google answers: " + page.getResponseCode() + " " + callbackUrl);

			HttpServletRequest callback = request(session, callbackUrl);
			// The handler is chosen from the callback request itself, not reused from the strategy
			// that started the login.
			LoginStrategy handler = LoginStrategy.fromIdpResponse(callback, config);
			PrincipalWithClaims principal = handler.authenticateToken(callback);
			AuthenticationManager.setPrincipal(callback, principal);
			System.out.println("principal: " + principal.getStatus() + " via " + principal.getStrategy());
			for (Claim claim : principal.getClaims()) {
				System.out.println("  claim " + claim.getType() + " = " + claim.getValue());
			}
			System.out.println("username: " + principal.findClaim(ClaimType.USERNAME).getValue());

			// Logout runs through the handler with LOGOUT_GLOBALLY set to true; the status printed
			// afterwards is read from the callback request, which shares the session with this
			// one.
			Response logout = handler.logout(request(session, "http://localhost:8080/app/logout"),
					new SsoParameter(SsoParameter.LOGOUT_GLOBALLY, "true"));
			System.out.println("logout redirect: " + logout.getStatus() + " " + logout.getLocation());
			System.out.println("principal: " + AuthenticationManager.getPrincipal(callback).getStatus());
		}
		finally {
			google.stop();
		}
	}

	private static HttpServletRequest request(HttpSession session, String url) {
		return new HttpServletRequestForTesting(session, "GET", url.split("\\?")[0], URI.create(url).getRawQuery());
	}
}
