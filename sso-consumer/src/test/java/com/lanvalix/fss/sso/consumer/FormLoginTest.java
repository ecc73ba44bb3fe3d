package com.lanvalix.fss.sso.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.consumer.form.FormLoginStrategy;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/** Strategy choice and the form login, as a web application uses them. */
public class FormLoginTest {

   /**
    * One session is shared by every request in a test, so what authenticate stores is seen by the
    * following POST. JUnit builds a new instance for each test.
    */
   private final HttpSession session = new HttpSessionForTesting(null);
   private final List<String> events = new ArrayList<String>();

   /** The application's listener: it checks alice's password and records the outcome. */
   private final AuthenticationListener listener = new AuthenticationListener() {
      public void beforeAuthenticateToken(HttpServletRequest request, String token, PrincipalWithClaims principal) {
         // The form's username and password reach the listener joined as "user:password". Any
         // other token leaves the status unset, and the attempt ends as
         // NOT_AUTHENTICATED_CREDENTIALS.
         if ("alice:wonderland".equals(token)) {
            principal.setStatus(AuthenticationStatus.AUTHENTICATED);
            principal.setLocalIdentifier("alice");
         }
      }
      public void onAuthenticationSuccess(HttpServletRequest request, PrincipalWithClaims principal) {
         events.add("success " + principal.getLocalIdentifier());
      }
      public void onAuthenticationFailure(HttpServletRequest request, AuthenticationStatus status) {
         events.add("failure " + status);
      }
   };

   private HttpServletRequest request(String method, String query) {
      return new HttpServletRequestForTesting(session, method, "http://app.example/login", query);
   }

   private LoginStrategy formStrategy() {
      ConsumerConfiguration config = new ConsumerConfiguration();
      config.getProperties().setProperty("form.url.login", "http://app.example/loginForm");
      config.getProperties().setProperty("form.url.returnTo", "http://app.example/home");
      LoginStrategy strategy = LoginStrategy.fromClassName(FormLoginStrategy.class.getName());
      strategy.setConfiguration(config);
      return strategy;
   }

   @Test
   public void strategyIsChosenByClassNameAndByTheIdpResponse() {
      assertTrue(LoginStrategy.fromClassName(FormLoginStrategy.class.getName()) instanceof FormLoginStrategy);
      assertNull(LoginStrategy.fromClassName(String.class.getName()));
      // A class that cannot be loaded gives null, not an exception.
      assertNull(LoginStrategy.fromClassName("com.lanvalix.fss.sso.consumer.saml.SamlLoginStrategy"));

      HttpServletRequest post = request("POST", "username=alice&password=x");
      // A POST carrying both username and password is recognised as a form response even with no
      // configuration. It also marks the session's principal as in progress.
      assertTrue(LoginStrategy.fromIdpResponse(post, null) instanceof FormLoginStrategy);
      PrincipalWithClaims inProgress = AuthenticationManager.getPrincipal(post);
      assertEquals(AuthenticationStatus.AUTHENTICATION_IN_PROGRESS, inProgress.getStatus());
      assertEquals("form", inProgress.getStrategy());
      assertTrue(LoginStrategy.fromIdpResponse(request("GET", "validationStatus=AUTHENTICATED&token=t"), null) instanceof AaspLoginStrategy);
      // Without a password, the POST is not claimed by any strategy.
      assertNull(LoginStrategy.fromIdpResponse(request("POST", "username=alice"), null));
   }

   @Test
   public void formLoginSucceedsOnlyForTheRightPassword() {
      LoginStrategy strategy = formStrategy();
      // The configured return URL is URL-encoded and appended as returnToUrl.
      assertEquals("http://app.example/loginForm?returnToUrl=http%3A%2F%2Fapp.example%2Fhome",
         strategy.authenticate(request("GET", null)).getLocation().toString());

      HttpServletRequest post = request("POST", "username=alice&password=wonderland");
      PrincipalWithClaims principal = LoginStrategy.fromIdpResponse(post, null).authenticateToken(post, listener);
      assertEquals(AuthenticationStatus.AUTHENTICATED, principal.getStatus());
      assertEquals("alice", principal.getLocalIdentifier());

      strategy.authenticate(request("GET", null));
      post = request("POST", "username=alice&password=wrong");
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, strategy.authenticateToken(post, listener).getStatus());

      strategy.authenticate(request("GET", null));
      // Here a missing password is a failed login. Calling getToken directly instead throws a 400.
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, strategy.authenticateToken(request("POST", "username=alice"), listener).getStatus());
      // Success and failure callbacks are recorded in call order, one per attempt.
      assertEquals("[success alice, failure NOT_AUTHENTICATED_CREDENTIALS, failure NOT_AUTHENTICATED_CREDENTIALS]", events.toString());

      assertEquals("http://app.example/bye", strategy.logout(request("GET", null), new SsoParameter("returnToUrl", "http://app.example/bye")).getLocation().toString());
      // Without a returnToUrl parameter, logout gives no redirect.
      assertNull(strategy.logout(request("GET", null)));
   }

   @Test
   public void formWithoutPasswordIsABadRequest() {
      try {
         formStrategy().getToken(request("POST", "username=alice"));
         fail();
      }
      catch (SsoException ex) {
         assertEquals(400, ex.getStatus());
      }
   }
}
