package com.lanvalix.fss.sso.consumer.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;
import com.lanvalix.fss.stubs.google.GoogleSignInStandIn;

import java.net.HttpURLConnection;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs with the hosts file and trust store of stubs/google (see the pom), the stand-in on 443. */
public class GooglePlusLoginStrategyTest {

    private static final String CALLBACK = "http://localhost/app/google/callback";
    private static GoogleSignInStandIn google;

    private final HttpSession session = new HttpSessionForTesting(null);
    private final ConsumerConfiguration config = new ConsumerConfiguration();
    private final GooglePlusLoginStrategy strategy = new GooglePlusLoginStrategy();

    @BeforeClass
    public static void startGoogle() throws Exception {
        google = new GoogleSignInStandIn("jane.doe@example.org", "Jane", "Doe");
    }

    @AfterClass
    public static void stopGoogle() {
        google.stop();
    }

    public GooglePlusLoginStrategyTest() {
        config.getProperties().setProperty("google.mode.server.url.login", "https://accounts.google.com/o/oauth2/auth");
        config.getProperties().setProperty("google.mode.server.scope", "email");
        config.getProperties().setProperty("google.client.id", "client-1");
        config.getProperties().setProperty("google.client.secret", "secret-1");
        config.getProperties().setProperty("google.access.type", "online");
        config.getProperties().setProperty("google.app.name", "test");
        config.getProperties().setProperty("google.url.returnTo", CALLBACK);
        config.getProperties().setProperty("google.url.logout", "https://accounts.google.com/Logout");
        config.getProperties().setProperty("google.email.domains_to_allow", "example.com,example.org");
        strategy.setConfiguration(config);
    }

    private HttpServletRequest request(String url) {
        URI uri = URI.create(url);
        return new HttpServletRequestForTesting(session, "GET", url.split("\\?")[0], uri.getRawQuery());
    }

    /** Starts the login and answers the state Google has to send back. */
    private String authenticate() throws Exception {
        Response redirect = strategy.authenticate(request("http://localhost/app/login"));
        assertEquals(307, redirect.getStatus());
        return (String) session.getAttribute(GooglePlusLoginStrategy.SESSION_ATTRIBUTE_STATE);
    }

    private PrincipalWithClaims callback(String query) {
        HttpServletRequest callback = request(CALLBACK + "?" + query);
        LoginStrategy handler = LoginStrategy.fromIdpResponse(callback, config);
        assertTrue(handler instanceof GooglePlusLoginStrategy);
        return handler.authenticateToken(callback);
    }

    /** Logs in through the stand-in's authorization page and passes its callback on. */
    private PrincipalWithClaims signIn() throws Exception {
        Response redirect = strategy.authenticate(request("http://localhost/app/login"));
        HttpURLConnection page = (HttpURLConnection) redirect.getLocation().toURL().openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return callback(URI.create(page.getHeaderField("Location")).getRawQuery());
    }

    @Test
    public void loginThroughGoogleGivesProfileClaimsAndUsername() throws Exception {
        PrincipalWithClaims principal = signIn();

        assertEquals(AuthenticationStatus.AUTHENTICATED, principal.getStatus());
        assertEquals("google", principal.getStrategy());
        assertEquals("jane.doe", principal.findClaim(ClaimType.USERNAME).getValue());
        assertEquals("jane.doe@example.org", principal.findClaim(ClaimType.OID_EMAIL).getValue());
        assertEquals("Jane Doe", principal.findClaim(ClaimType.OID_NAME).getValue());
        assertEquals("Jane", principal.findClaim(ClaimType.OID_NAME_FIRST).getValue());
        assertEquals("Doe", principal.findClaim(ClaimType.OID_NAME_LAST).getValue());
    }

    @Test
    public void emailOutsideTheAllowedDomainsIsNotAuthenticated() throws Exception {
        config.getProperties().setProperty("google.email.domains_to_allow", "example.com");
        PrincipalWithClaims principal = signIn();
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_ERROR, principal.getStatus());
        assertNull(principal.findClaim(ClaimType.USERNAME));
    }

    @Test
    public void deniedOrRefusedCallbackIsNotAuthenticated() throws Exception {
        String state = authenticate();
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS,
                callback("error=access_denied&state=" + state).getStatus());

        state = authenticate();
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_ERROR,
                callback("code=4/forged&state=" + state).getStatus());
    }

    @Test
    public void logoutClearsStateAndRedirects() throws Exception {
        authenticate();
        Response local = strategy.logout(request("http://localhost/app/logout"),
                new SsoParameter("returnToUrl", "http://localhost/app/"));
        assertEquals("http://localhost/app/", local.getLocation().toString());
        assertNull(session.getAttribute(GooglePlusLoginStrategy.SESSION_ATTRIBUTE_STATE));

        Response global = strategy.logout(request("http://localhost/app/logout"),
                new SsoParameter("returnToUrl", "http://localhost/app/"), new SsoParameter("logoutGlobally", "true"));
        assertEquals("https://accounts.google.com/Logout", global.getLocation().toString());
    }
}
