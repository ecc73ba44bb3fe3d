package com.lanvalix.fss.sso.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoException;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoExceptionResponseMapper;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.Test;

/** The rules the login strategies rest on. */
public class RulesTest {

   private static final String APP_ID = "destiny-1A2B-3C4D";

   @Test
   public void ssoParameterTextAndPacking() {
      SsoParameter parameter = new SsoParameter("returnToUrl~http://app.example/");
      assertEquals("returnToUrl", parameter.getName());
      assertEquals("http://app.example/", parameter.getValue());
      assertEquals("returnToUrl~http://app.example/", parameter.toString());
      assertEquals("", new SsoParameter("quietMode").getValue());
      assertEquals("pa~ss", new SsoParameter(new SsoParameter("password", "pa~ss").toString()).getValue());
      assertEquals("~", new SsoParameter(null, null).toString());
      SsoParameter[] parameters = {null, new SsoParameter("nonce", "1"), parameter};
      assertEquals(parameter, SsoParameter.findParameter("RETURNTOURL", parameters));
      assertNull(SsoParameter.findParameter("errorUrl", parameters));

      assertTrue(SsoParameter.isValidAppId(APP_ID));
      assertFalse(SsoParameter.isValidAppId("testapp-ACFE"));
      assertFalse(SsoParameter.isValidAppId(null));

      assertEquals(APP_ID, SsoParameter.pack(APP_ID, null));
      assertEquals(APP_ID + ":loc1:cfg", SsoParameter.pack(APP_ID, "loc1", "cfg"));
      assertEquals(APP_ID + "::cfg", SsoParameter.pack(APP_ID, "", "cfg"));
      assertEquals("[proxyAppId~" + APP_ID + ", locationId~loc1, configurationName~cfg]", SsoParameter.unpack(APP_ID + ":loc1:cfg").toString());
      assertEquals("[proxyAppId~" + APP_ID + "]", SsoParameter.unpack(APP_ID).toString());
      for (String invalid : new String[] {"testapp-ACFE", "testapp-ACFE:loc1", ""}) {
         try {
            SsoParameter.unpack(invalid);
            fail(invalid);
         }
         catch (IllegalStateException expected) {
         }
      }
      try {
         SsoParameter.pack("testapp-ACFE", "loc1");
         fail();
      }
      catch (IllegalStateException expected) {
      }
   }

   @Test
   public void principalLooksUpClaimsAndRoundTripsItsEncryptFields() {
      List<Claim> claims = new ArrayList<Claim>(Arrays.asList(new Claim(ClaimType.EMAIL, "a@example.org"),
         new Claim(ClaimType.FSS_ROLES, "teacher"), new Claim(ClaimType.FSS_IDENTIFIER_LOCAL, "7")));
      PrincipalWithClaims principal = new PrincipalWithClaims(claims);
      principal.setStrategy("form");
      assertEquals("a@example.org", principal.getName());
      claims.add(0, new Claim(ClaimType.NAME, "Ann"));
      assertEquals("Ann", principal.getName());
      assertEquals("teacher", principal.getRoles());
      assertEquals("7", principal.getLocalIdentifier());
      assertTrue(principal.isIdentifierLinked());
      assertEquals(1, principal.removeClaim(ClaimType.FSS_ROLES));
      assertEquals("", principal.getRoles());

      Map<String, String> fields = principal.getEncryptFields();
      assertEquals("AUTHENTICATED", fields.get(PrincipalWithClaims.PAYLOAD_CLAIM_STATUS));
      PrincipalWithClaims copy = new PrincipalWithClaims();
      copy.setEncryptFields(fields);
      assertEquals(AuthenticationStatus.AUTHENTICATED, copy.getStatus());
      assertEquals("form", copy.getStrategy());
      assertEquals("Ann", copy.getName());
      assertEquals("7", copy.getLocalIdentifier());
      assertEquals(fields, copy.getEncryptFields());

      assertEquals("", new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR).getName());
      assertTrue(new PrincipalWithClaims().getEncryptFields().isEmpty());
   }

   @Test
   public void statusMapperAndMessages() {
      assertEquals(AuthenticationStatus.UNKNOWN, AuthenticationStatus.findByName("no such status"));

      AaspSsoExceptionResponseMapper mapper = new AaspSsoExceptionResponseMapper();
      Response response = mapper.mapToResponse(new AaspSsoException(403, "bad app"), Locale.ENGLISH, null);
      assertEquals(403, response.getStatus());
      AaspSsoException copy = mapper.fromResponse(response.getStatus(), null,
         new ByteArrayInputStream(((String)response.getEntity()).getBytes(StandardCharsets.UTF_8)));
      assertEquals(403, copy.getStatus());
      assertEquals("bad app", copy.getMessage());

      assertEquals("No.such_key", Message.format("No.such_key"));
      assertEquals("The form must post both username and password.", Message.format("Form.error_params", "username", "password"));
   }
}
