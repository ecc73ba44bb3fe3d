/*
 * Issues and checks tokens for a mock OAuth 2 service backed by the shared mock data store.
 * createAccessToken dispatches on grant type: an authorization code is matched against stored
 * principal grants and exchanged, and client credentials are checked against the consumer's
 * password. Both of those paths end in the private helper that builds a TokenFSS1 signed with the
 * provider's secret. getAccessTokenState parses a token and reports it as expired, valid or
 * invalid from its own expiry and the signature of the provider it names. Bearer tokens are put in
 * an in-memory map when created, and getBearerTokenState only reports on tokens found in that map,
 * so both bearer calls must go to the same instance.
 */
package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.token.Token;
import com.lanvalix.fss.aasp.api.token.TokenFSS1;
import com.lanvalix.fss.aasp.api.token.TokenType;
import com.lanvalix.fss.aasp.mock.MockAaspDataStore;
import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;
import com.lanvalix.fss.aasp.mock.data.MockPrincipalGrant;
import com.lanvalix.fss.aasp.mock.data.MockRegistrationInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockOAuth2Service implements Oauth2ServiceInterface {

   private static final Logger logger = LoggerFactory.getLogger(MockOAuth2Service.class);
   private MockAaspDataStore dataStore = null;

   /**
    * Record kept for each bearer token issued by createBearerToken, stored in oauthCache under the
    * token's string form.
    */
   public class OAuthToken {
      public String appId;
      public boolean oneTime;
      public Date expiry;
      public String token;
   }

   /**
    * Held in memory per instance, so a bearer token from another instance or from before a restart
    * is answered with invalid_request.
    */
   private Map<String, OAuthToken> oauthCache = new HashMap<String, OAuthToken>();

   public MockOAuth2Service(MockAaspDataStore dataStore) {
      this.dataStore = dataStore;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TokenInfo createAccessToken(String grantType, String providerId, String appId, String appPassword, String consumerRedirectUrl, String authOrRefreshToken,
           String username, String password) throws ServiceException {
      TokenInfo result = null;
      // Consumer id and grant type must be present for every grant type; when either is missing,
      // errors holds the message and all grant branches are skipped.
      String errors = Aasp.validateParams("consumer id", appId, "grant type", grantType);

      if (errors == null) {
         // Handle the authorization code grant type.
         if (grantType.equals("authorization_code")) {
            // The authorization-code path also needs the code, the app password and a redirect
            // url; the redirect url is only checked for presence.
            errors = Aasp.validateParams("authentication code", authOrRefreshToken, "application password", appPassword,
                    "consumer redirect url", consumerRedirectUrl);
            if (errors == null) {
               // The code is looked up among the grants' stored refresh-token values, which hold
               // either an auth token or a refresh token.
               MockPrincipalGrant grant = findPrincipalGrant(authOrRefreshToken);
               if (grant != null) {
                  RegistrationInfo consumer = dataStore.getRegistration(appId);
                  RegistrationInfo provider = dataStore.getRegistration(providerId);

                  // Both registrations must exist and the password must equal the consumer's
                  // exactly; any failure gives the same invalid_request as an unknown code, so
                  // callers cannot tell which check failed.
                  if (consumer != null && provider != null && appPassword.equals(consumer.getAppPassword())) {
                     // Lifetime and refresh-token policy come from the provider's template, while
                     // the consumer's template name is what goes into the token.
                     MockDomainTemplate providerTemplate = dataStore.getDomainTemplate(provider.getTemplate());
                     int accessTokenLifeInSeconds = providerTemplate.getAccessTokenLifeInSeconds();
                     boolean allowRefreshTokens = providerTemplate.isAllowRefreshTokens();
                     String token = grant.getRefreshToken();
                     // An auth token can be exchanged once: the grant's stored value is
                     // overwritten with the refresh token just issued, so presenting the same code
                     // again finds no grant.
                     if (Token.classify(token) == TokenType.AUTH) {
                        TokenInfo info = createAccessToken(consumer.getTemplate(), //
                                providerId, provider.getSigningSecret(), appId, accessTokenLifeInSeconds, null, allowRefreshTokens);
                        grant.setRefreshToken(info.getRefreshToken()); // Replace the auth token with a refresh token.
                        result = info;
                     } else if (Token.classify(token) == TokenType.REFRESH) {
                        result = createAccessToken(consumer.getTemplate(), providerId, provider.getSigningSecret(), appId, accessTokenLifeInSeconds, grant.getRefreshToken(), allowRefreshTokens);
                     } else {
                        logger.debug(Aasp.formatMessage("AaspService.error_invalid_principal_grant_token", token));
                        result = TokenInfo.error("invalid_request");
                     }
                  } else {
                     result = TokenInfo.error("invalid_request"); // Not found.
                  }
               } else {
                  result = TokenInfo.error("invalid_request"); // Not found.
               }
            }
         }

         // Handle the client credentials grant type.
         if (grantType.equals("client_credentials")) {
            errors = Aasp.validateParams("application password", appPassword);
            if (errors == null) {
               RegistrationInfo consumer = dataStore.getRegistration(appId);
               RegistrationInfo provider = dataStore.getRegistration(providerId);

               if (consumer != null && provider != null && appPassword.equals(consumer.getAppPassword())) {
                  MockDomainTemplate providerTemplate = dataStore.getDomainTemplate(provider.getTemplate());
                  // A missing provider template is tolerated here: lifetime falls to 0 seconds and
                  // no refresh token is created.
                  int accessTokenLifeInSeconds = providerTemplate == null ? 0 : providerTemplate.getAccessTokenLifeInSeconds();
                  boolean allowRefreshTokens = providerTemplate == null ? false : providerTemplate.isAllowRefreshTokens();
                  result = createAccessToken(consumer.getTemplate(), providerId, provider.getSigningSecret(), appId, accessTokenLifeInSeconds, null, allowRefreshTokens);
               } else {
                  result = TokenInfo.error("invalid_request"); // Not found.
               }
            }
         }

         // Handle the password grant type.
         if (grantType.equals("password")) {
            // Only the presence of username and password is checked; when both are given, the
            // result is always invalid_request.
            errors = Aasp.validateParams("username", username, "password", password);
            if (errors == null) {
               result = TokenInfo.error("invalid_request"); // Not Implemented.
            }
         }
      }
      // Validation errors replace whatever result was set, and each branch only sets a result once
      // its own checks pass, so this is where every missing-parameter case ends.
      if (errors != null) {
         result = TokenInfo.error(errors);
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TokenState getAccessTokenState(String providerAppId, String accessToken) throws ServiceException {
      TokenState result = null;

      // A token that Token.build cannot parse returns INVALID at once, without populateTokenState.
      Token token = Token.build(accessToken);
      if (token == null) {
         return new TokenState(TokenState.INVALID);
      }

      // Expiry is tested before the signature, so an expired token is reported as EXPIRED even if
      // it was signed with a different secret.
      if (token.isExpired()) {
         result = new TokenState(TokenState.EXPIRED);
      } else {
         // The provider is found by the id carried inside the token; an unknown provider yields
         // INVALID.
         RegistrationInfo provider = dataStore.getRegistration(token.getProviderId());
         if (provider != null && token.verifySignature(provider.getSigningSecret())) {
            result = new TokenState(TokenState.VALID);
         } else {
            result = new TokenState(TokenState.INVALID);
         }
      }

      // Populate the token state with the appropriate items from the token.
      result.populateTokenState(token);

      return result;
   }

   /**
    * Linear scan that returns the first grant whose stored token equals the given one, or null
    * when none matches.
    */
   private MockPrincipalGrant findPrincipalGrant(String token) {
      for (MockPrincipalGrant grant : dataStore.getPrincipalGrants()) {
         if (token.equals(grant.getRefreshToken())) {
            return grant;
         }
      }
      return null;
   }

   /**
    * A non-null refreshToken is returned unchanged; otherwise a new one is made only when
    * createRefreshToken is true. For example, (null, true) gives a new token, ("r1", false) gives
    * "r1", and (null, false) gives null.
    */
   private static TokenInfo createAccessToken(String template, String providerId, String providerSecret, String consumerId, int accessTokenLifeInSeconds,
           String refreshToken, boolean createRefreshToken) {
      final String expiry = TokenFSS1.buildExpiry(accessTokenLifeInSeconds);
      // Signed with providerSecret and carrying the provider id, consumer id and template name;
      // the principal and grants slots are left null.
      final Token accessToken = new TokenFSS1(providerId, providerSecret, consumerId, template, expiry, null, null);

      if (refreshToken == null && createRefreshToken) {
         refreshToken = Token.makeRefreshToken();
      }

      return new TokenInfo(accessToken.toString(), refreshToken);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TokenInfo createBearerToken(String appId, String appPassword, String principal, String grants, int expireSeconds, boolean oneTimeUse) throws ServiceException {
      MockRegistrationInfo ri = dataStore.getRegistration(appId);
      if (ri != null) {
         String expiry = TokenFSS1.buildExpiry(expireSeconds);
         // Bearer tokens use the app's own id as both provider and consumer, the app's signing
         // secret and the template name "BEARER", and they carry the principal and grants.
         Token accessToken = new TokenFSS1(ri.getAppId(), ri.getSigningSecret(), ri.getAppId(), "BEARER", expiry, principal, grants);
         OAuthToken oToken = new OAuthToken();
         oToken.appId = appId;
         oToken.oneTime = oneTimeUse;
         // expireSeconds * 1000 is int arithmetic, so 3600 gives 3,600,000 ms, but values above
         // 2,147,483 seconds wrap before being added to the current time.
         oToken.expiry = new Date(new Date().getTime() + (expireSeconds * 1000));
         oToken.token = accessToken.asString();
         // The cache key is the token's string form, which is the same key getBearerTokenState
         // looks up through bearer.asString().
         oauthCache.put(oToken.token, oToken);
         return new TokenInfo(accessToken.asString(), null);
      }
      // An unknown appId gets a TokenInfo built from "invalid_request" rather than an exception.
      return new TokenInfo("invalid_request");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TokenState getBearerTokenState(String appId, String appPassword, String token, String matchAll, String matchAny, String matchNone) throws ServiceException {
      TokenFSS1 bearer = new TokenFSS1(token);
      TokenState result;
      MockRegistrationInfo ri = dataStore.getRegistration(appId);

      // The caller's app must exist and its password must match; the signature is then checked
      // against this app's secret, so a bearer token only validates for the app that issued it.
      if (ri != null && ri.getAppPassword().equals(appPassword)) {
         // Only tokens issued through createBearerToken on this instance are found; any other
         // token gets invalid_request rather than INVALID.
         OAuthToken oToken = oauthCache.get(bearer.asString());
         if (oToken != null) {
            String status = TokenState.INVALID;
            // Status starts as INVALID and is raised to VALID only when the token is unexpired,
            // its signature verifies and the grant filters pass.
            if (bearer.isExpired()) {
               status = TokenState.EXPIRED;
            } else {
               if (bearer.verifySignature(ri.getSigningSecret())) {
                  boolean ok = true;
                  // matchAll takes precedence over matchAny when both are given, and matchNone is
                  // then applied on top. For example, matchAll "read,write" with matchNone "admin"
                  // needs both read and write and no admin.
                  if (matchAll != null) {
                     ok = bearer.hasAll(matchAll.split(","));
                  } else if (matchAny != null) {
                     ok = bearer.hasAny(matchAny.split(","));
                  }
                  if (ok && matchNone != null) {
                     ok = bearer.hasNone(matchNone.split(","));
                  }
                  if (ok) {
                     status = TokenState.VALID;
                  }
               }
            }
            result = new TokenState(bearer, status);
         } else {
            result = new TokenState("invalid_request");
         }
      } else {
         result = new TokenState("invalid_request");
      }
      return result;
   }
}
