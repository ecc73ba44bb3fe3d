/*
 * Runs the AASP login strategy end to end against a mock SSO server over HTTPS. The server is
 * started once for the class and shared by all tests, together with one static configuration
 * filled before any test runs. A test primes the mock with the token it should hand out, drives
 * the strategy through the login redirect or a prepared return request, and checks the resulting
 * principal, statuses, URLs and session token. Each test sets the mock state it needs, so the
 * tests do not depend on their order.
 */
package com.lanvalix.fss.sso.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.MockAaspSsoServer;
import com.lanvalix.fss.sso.consumer.aasp.mock.MockAaspSsoService;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.net.HttpURLConnection;
import java.net.URI;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The AASP login strategy as a web application uses it, against the AASP SSO mock over HTTPS. */
public class AaspLoginTest {

   /**
    * Serves both as the mock's return-to address and as the URL of every simulated return request.
    */
   private static final String RETURN_URL = "http://app.example/sso/return";
   private static MockAaspSsoServer server;
   private static MockAaspSsoService mock;
   /**
    * Static and shared; a test that needs other settings copies it instead of changing it, as
    * loginRedirectWithoutErrorUrl does.
    */
   private static ConsumerConfiguration config = new ConsumerConfiguration();

   @BeforeClass
   public static void startServer() throws Exception {
      server = new MockAaspSsoServer(MockAaspSsoServer.KEYSTORE_FILE, MockAaspSsoServer.KEYSTORE_PASSWORD);
      mock = server.getMockAaspSsoService();
      mock.setReturnToUrl(RETURN_URL);
      AaspLoginStrategy.setMockInterface(null);
      // With 'form,aasp', availableStrategiesExpandAasp expects form to stay as it is and aasp to
      // be replaced by the strategies the mock offers.
      String[][] settings = {
         {"authentication.strategies", "form,aasp"},
         {"aasp.server.host", MockAaspSsoServer.SERVER_HOST},
         {"aasp.server.port", String.valueOf(server.getServer().getPort())},
         {"aasp.server.path.root", "/" + MockAaspSsoServer.ROOT_PATH},
         {"aasp.server.path.login", "/sso/authenticate"},
         {"aasp.server.path.logout", "/sso/logout"},
         {"aasp.app.id", MockAaspSsoService.APP_ID},
         {"aasp.app.password", MockAaspSsoService.APP_PASSWORD},
         {"aasp.app.errorUrl", "http://app.example/error"},
         {"aasp.scope", "aasp-sso"},
         {"aasp.ssl.mode", "EASY"}};
      // The port comes from the started server rather than a fixed number.
      for (String[] setting : settings) {
         config.getProperties().setProperty(setting[0], setting[1]);
      }
   }

   @AfterClass
   public static void stopServer() {
      server.shutdown();
   }

   /** GET of a URL on the mock, trusting its keystore; answers the redirect's Location. */
   private static URI follow(URI url) throws Exception {
      // Trusts exactly the certificates in the mock's keystore, read from the classpath, so the
      // TLS handshake with the mock succeeds without the JVM's default trust settings.
      KeyStore keyStore = KeyStore.getInstance("JKS");
      keyStore.load(AaspLoginTest.class.getResourceAsStream(MockAaspSsoServer.KEYSTORE_FILE), MockAaspSsoServer.KEYSTORE_PASSWORD.toCharArray());
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, tmf.getTrustManagers(), null);
      HttpsURLConnection connection = (HttpsURLConnection)url.toURL().openConnection();
      connection.setSSLSocketFactory(ssl.getSocketFactory());
      // Redirects must not be followed, or the connection itself would consume the 303 and its
      // Location header.
      connection.setInstanceFollowRedirects(false);
      assertEquals(HttpURLConnection.HTTP_SEE_OTHER, connection.getResponseCode());
      return URI.create(connection.getHeaderField("Location"));
   }

   private static HttpServletRequest returnRequest(URI uri, HttpSession session) {
      // Passing the raw query keeps the token and other values encoded until
      // HttpServletRequestForTesting decodes them.
      return new HttpServletRequestForTesting(session, "GET", RETURN_URL, uri.getRawQuery());
   }

   @Test
   public void loginRedirectReturnsWithTokenThatRedeemsToClaims() throws Exception {
      // One session object serves both the outgoing request and the return, as a browser's session
      // would.
      HttpSession session = new HttpSessionForTesting(null);
      LoginStrategy strategy = LoginStrategy.fromClassName(AaspLoginStrategy.class.getName());
      strategy.setConfiguration(config);
      Response redirect = strategy.authenticate(new HttpServletRequestForTesting(session, "GET", "http://app.example/page", null),
         new SsoParameter(SsoParameter.RETURN_TO_URL, RETURN_URL));
      URI login = redirect.getLocation();
      // The query is stripped before the base login address is compared.
      assertEquals("https://127.0.0.1:" + server.getServer().getPort() + "/aasp/service/sso/authenticate", login.toString().replaceAll("\\?.*", ""));
      // getQuery is decoded, so RETURN_URL appears literally; the return URL and the error URL are
      // each passed as a params=name~value pair after appId.
      assertTrue(login.getQuery(), login.getQuery().contains("appId=testapp-ACFE&params=returnToUrl~" + RETURN_URL + "&params=errorUrl~"));

      mock.setTokenToUseWithAuthenticate(MockAaspSsoService.TOKEN_VALID);
      HttpServletRequest back = returnRequest(follow(login), session);
      // The strategy is chosen from the return request itself rather than reused from the redirect
      // step.
      LoginStrategy owner = LoginStrategy.fromIdpResponse(back, config);
      assertTrue(owner instanceof AaspLoginStrategy);
      PrincipalWithClaims principal = owner.authenticateToken(back);
      assertEquals(AuthenticationStatus.AUTHENTICATED, principal.getStatus());
      assertEquals("aasp", principal.getStrategy());
      assertEquals("test.user@mail.example", principal.getName());
      assertEquals("12345", principal.getLocalIdentifier());
      assertEquals("test.user", principal.findClaim(ClaimType.USERNAME).getValue());
      // The redeemed token is expected to be kept in the session.
      assertEquals(MockAaspSsoService.TOKEN_VALID, owner.getTokenFromSession(back));
   }

   @Test
   public void loginRedirectWithoutErrorUrl() {
      ConsumerConfiguration noErrorUrl = new ConsumerConfiguration();
      // Copies the shared settings so that removing the error URL does not affect the other tests.
      noErrorUrl.getProperties().putAll(config.getProperties());
      noErrorUrl.getProperties().remove("aasp.app.errorUrl");
      LoginStrategy strategy = LoginStrategy.fromClassName(AaspLoginStrategy.class.getName());
      strategy.setConfiguration(noErrorUrl);
      Response redirect = strategy.authenticate(new HttpServletRequestForTesting(new HttpSessionForTesting(null), "GET", RETURN_URL, null));
      // Without an error URL and without a return-to parameter, only appId is expected in the
      // query.
      assertEquals("appId=testapp-ACFE", redirect.getLocation().getQuery());
   }

   @Test
   public void unsuccessfulReturnsGiveTheirStatus() {
      String[] tokens = {MockAaspSsoService.TOKEN_EXPIRED, MockAaspSsoService.TOKEN_LOGGED_OUT,
         MockAaspSsoService.TOKEN_ERROR, MockAaspSsoService.TOKEN_UNKNOWN};
      AuthenticationStatus[] expected = {AuthenticationStatus.NOT_AUTHENTICATED_EXPIRED, AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT,
         AuthenticationStatus.NOT_AUTHENTICATED_ERROR, AuthenticationStatus.NOT_AUTHENTICATED_MISSING};
      for (int i = 0; i < tokens.length; i++) {
         mock.setTokenToUseWithAuthenticate(tokens[i]);
         // A prepared return request takes the place of the follow step used in the first test.
         HttpServletRequest back = mock.getAuthenticationResultAsRequest();
         PrincipalWithClaims principal = LoginStrategy.fromIdpResponse(back, config).authenticateToken(back);
         // The token is the assertion message, naming the failing case; TOKEN_UNKNOWN is expected
         // to map to NOT_AUTHENTICATED_MISSING.
         assertEquals(tokens[i], expected[i], principal.getStatus());
         assertEquals(expected[i].getMessage(), principal.getStatusMessage());
         // Unsuccessful statuses are expected to carry no claims.
         assertTrue(principal.getClaims().isEmpty());
      }
   }

   @Test
   public void availableStrategiesExpandAasp() {
      mock.setAvailableStrategies(new String[] {"google", "saml"});
      // The form strategy stays, and aasp is expanded into one 'aasp/' entry per strategy the mock
      // reports, in the mock's order.
      assertEquals(Arrays.asList("form", "aasp/google", "aasp/saml"), LoginStrategy.getAvailableStrategies(config));
   }

   @Test
   public void pingAndLogoutUseTheSessionToken() throws Exception {
      mock.setTokenToUseWithAuthenticate(MockAaspSsoService.TOKEN_VALID);
      HttpServletRequest back = mock.getAuthenticationResultAsRequest();
      LoginStrategy strategy = LoginStrategy.fromIdpResponse(back, config);
      strategy.authenticateToken(back);
      assertEquals(AuthenticationStatus.AUTHENTICATED, strategy.pingAuthenticationStatus(back));

      // Logout is expected to send appId, the session token and the relay state, to mark the
      // stored principal as logged out and to remove the token from the session.
      URI logout = strategy.logout(back, new SsoParameter(SsoParameter.APP_RELAYSTATE, "r1")).getLocation();
      assertEquals("/aasp/service/sso/logout", logout.getPath());
      assertEquals("appId=testapp-ACFE&token=" + MockAaspSsoService.TOKEN_VALID + "&relayState=r1", logout.getQuery());
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT, AuthenticationManager.getPrincipal(back).getStatus());
      assertNull(strategy.getTokenFromSession(back));
      // With the token gone, ping gives NOT_AUTHENTICATED_ERROR and a second logout gives no
      // response.
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_ERROR, strategy.pingAuthenticationStatus(back));
      assertNull(strategy.logout(back));

      HttpSession session = new HttpSessionForTesting(null);
      // A return with validationStatus NOT_AUTHENTICATED_LOGGED_OUT is expected to count as a
      // logout return, and one with AUTHENTICATED is not.
      assertTrue(strategy.isLogoutReturn(new HttpServletRequestForTesting(session, "GET", RETURN_URL, "validationStatus=NOT_AUTHENTICATED_LOGGED_OUT")));
      assertFalse(strategy.isLogoutReturn(new HttpServletRequestForTesting(session, "GET", RETURN_URL, "validationStatus=AUTHENTICATED")));
   }
}
