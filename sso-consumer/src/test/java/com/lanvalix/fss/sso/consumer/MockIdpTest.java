package com.lanvalix.fss.sso.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvalix.fss.sso.consumer.aasp.mock.HttpServletRequestForTesting;
import com.lanvalix.fss.sso.consumer.aasp.mock.HttpSessionForTesting;
import com.lanvalix.fss.sso.consumer.mock.MockIdpLoginStrategy;
import com.lanvalix.fss.sso.consumer.mock.MockThirdPartyLoginStrategy;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.junit.Test;

/** The mock identity providers: their pages and the answers to their forms. */
public class MockIdpTest {

   private final HttpSession session = new HttpSessionForTesting(null);

   private PrincipalWithClaims post(LoginStrategy strategy, String form) {
      strategy.authenticate(new HttpServletRequestForTesting(session, "GET", "http://app.example/login", null));
      return strategy.authenticateToken(new HttpServletRequestForTesting(session, "POST", "http://app.example/login", form));
   }

   private static String page(Response response, String... fields) {
      String html = (String)response.getEntity();
      for (String field : fields) {
         assertTrue(field, html.contains("name=\"" + field + "\""));
      }
      return html;
   }

   @Test
   public void mockIdpTurnsFormFieldsIntoClaims() {
      LoginStrategy strategy = LoginStrategy.fromClassName(MockIdpLoginStrategy.class.getName());
      page(strategy.authenticate(new HttpServletRequestForTesting(session, "GET", "http://app.example/login", null)),
         "claim1Name", "claim1Value", "claim12Name", "claim12Value", "cancel", "error");

      PrincipalWithClaims principal = post(strategy, "claim1Name=uid&claim1Value=42&claim2Name=" + ClaimType.FSS_ROLES.getUri() + "&claim2Value=teacher&claim3Name=&claim3Value=x");
      assertEquals(AuthenticationStatus.AUTHENTICATED, principal.getStatus());
      assertEquals("mockIdp", principal.getStrategy());
      assertEquals(3, principal.getClaims().size());
      assertEquals("42", principal.findClaim("uid").getValue());
      assertEquals("42", principal.getLocalIdentifier());
      assertEquals("teacher", principal.getRoles());

      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CANCELED, post(strategy, "claim1Name=uid&claim1Value=42&cancel=Cancel").getStatus());
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_ERROR, post(strategy, "error=x").getStatus());
      assertTrue(page(strategy.logout(new HttpServletRequestForTesting(session, "GET", "http://app.example/logout", null))).contains("logged out"));
   }

   @Test
   public void mockThirdPartyAnswersTheChosenUser() {
      LoginStrategy strategy = LoginStrategy.fromClassName(MockThirdPartyLoginStrategy.class.getName());
      page(strategy.authenticate(new HttpServletRequestForTesting(session, "GET", "http://app.example/login", null)),
         "userInfo", "action", "launchUrl", "appId", "notAuthenticated", "error");

      PrincipalWithClaims principal = post(strategy, "userInfo=2");
      assertEquals(AuthenticationStatus.AUTHENTICATED, principal.getStatus());
      assertEquals("37E0726D-9079-4AEF-994F-FE472DCBD424", principal.getLocalIdentifier());
      assertEquals("destiny-ABCD-EFGH", principal.findClaim(ClaimType.FSS_APPID).getValue());

      principal = post(strategy, "userInfo=1&action=launch&launchUrl=http%3A%2F%2Fvendor.example&appId=vendor-ABCD-EFGH");
      assertEquals("http://vendor.example", principal.findClaim(ClaimType.FSS_LAUNCH_URL).getValue());
      assertEquals("vendor-ABCD-EFGH", principal.findClaim(ClaimType.FSS_APPID).getValue());

      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, post(strategy, "userInfo=2&notAuthenticated=x").getStatus());
      assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_ERROR, post(strategy, "userInfo=2&error=x").getStatus());
      assertTrue(page(strategy.logout(new HttpServletRequestForTesting(session, "GET", "http://app.example/logout", null))).contains("logged out"));
   }
}
