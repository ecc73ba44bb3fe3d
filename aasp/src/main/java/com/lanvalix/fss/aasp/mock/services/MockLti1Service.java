/*
 * Adapts the mock data store to the LTI 1 service interface, for both building signed launch pages
 * and checking incoming signed launches. buildLtiWrapper looks up the provider registration, signs
 * the caller's launch parameters with that provider's secret under the consumer id, and returns
 * the result as an HTML page. verifyLtiWrapper checks an incoming request's OAuth signature using
 * the provider's secret and the validation options from its domain template. It then resolves the
 * consumer from the request's consumer key. Both methods first check the input for missing fields,
 * and they report every problem by throwing ServiceException with an HTTP-style status and a
 * message key.
 */
package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.oauth.OAuthLaunchBuilder;
import com.lanvalix.fsc.crypto.oauth.OAuthSecret;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator;
import com.lanvalix.fsc.crypto.oauth.ValidationOptions;
import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.LaunchData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationResult;
import com.lanvalix.fss.aasp.api.data.NameValuePair;
import com.lanvalix.fss.aasp.mock.MockAaspDataStore;
import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;
import com.lanvalix.fss.aasp.mock.data.MockRegistrationInfo;
import com.lanvalix.fss.lti.client.BLTILaunchBuilder;
import com.lanvalix.fss.lti.server.ServerHelper;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockLti1Service implements Lti1ServiceInterface {

   private static final Logger logger = LoggerFactory.getLogger(MockLti1Service.class);
   /**
    * Registrations and domain templates are read from this store on every call; the service keeps
    * no copies of its own.
    */
   private MockAaspDataStore dataStore = null;

   public MockLti1Service(MockAaspDataStore dataStore) {
      this.dataStore = dataStore;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Response buildLtiWrapper(String providerId, LaunchData launchData) throws ServiceException {
      Response response = null;

      // Validate the launch data.
      String missingLaunchDataParams = launchData.validateLaunchData();
      // A non-null result names the missing parameters and becomes a 400 before any registration
      // lookup is made.
      if (missingLaunchDataParams != null) {
         logger.error(Aasp.formatMessage("Aasp.missing_parameter", missingLaunchDataParams));
         throw new ServiceException(400, "Aasp.missing_parameter", new String[]{missingLaunchDataParams});
      }

      // Get the required provider info.
      MockRegistrationInfo provider = dataStore.getRegistration(providerId);
      if (provider != null) {
         // Generate the wrapper.
         BLTILaunchBuilder builder = new BLTILaunchBuilder(launchData.getConsumerId(), new OAuthSecret(provider.getSigningSecret()));
         // Only a case-insensitive "GET" selects GET: "get" gives GET, while "PUT", an empty
         // string or null all fall through to POST.
         builder.setMethod("GET".equalsIgnoreCase(launchData.getHttpMethod()) ? OAuthLaunchBuilder.Method.GET : OAuthLaunchBuilder.Method.POST);
         builder.setURI(launchData.getProviderEndpointUrl());

         List<NameValuePair> ltiParams = launchData.getProperties();
         // A null property list is skipped, so the launch then carries no caller-supplied
         // parameters.
         if (ltiParams != null) {
            for (NameValuePair nameValue : ltiParams) {
               builder.addParameter(nameValue.getName(), nameValue.getValue());
            }
         }

         try {
            response = Response.ok(builder.buildHTML(), MediaType.TEXT_HTML_TYPE).build();
         } catch (EncryptionException ex) {
            logger.error(Aasp.formatMessage("AaspService.error_encryption"), ex);
            throw new ServiceException(500, "AaspService.error_encryption", new String[0]);
         }
      } else {
         logger.error(Aasp.formatMessage("Aasp.error_provider_not_found", providerId));
         throw new ServiceException(400, "Aasp.error_provider_not_found", new String[]{providerId});
      }
      return response;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public LaunchVerificationResult verifyLtiWrapper(String providerId, LaunchVerificationData launchVerificationData) throws ServiceException {
      LaunchVerificationResult result = null;

      // Validate the launch data.
      String missingLaunchVerificationDataParams = launchVerificationData.validateLaunchVerificationData();
      if (missingLaunchVerificationDataParams != null) {
         logger.error(Aasp.formatMessage("Aasp.missing_parameter", missingLaunchVerificationDataParams));
         throw new ServiceException(400, "Aasp.missing_parameter", new String[]{missingLaunchVerificationDataParams});
      }

      // Get the required provider info.
      MockRegistrationInfo provider = dataStore.getRegistration(providerId);
      if (provider != null) {
         MockDomainTemplate domainTemplate = dataStore.getDomainTemplate(provider.getTemplate());

         // The provider's domain template supplies nonce handling, strict signature matching and
         // the timestamp window in minutes, so validation strictness varies by template.
         ValidationOptions validationOptions = new ValidationOptions(domainTemplate.getNonceHandling(), domainTemplate.isStrictSignatureMatching(),
                 domainTemplate.getNonceTimestampWindowMinutes());
         OAuthSignatureValidator.RequestVO requestVO = new OAuthSignatureValidator.RequestVO(launchVerificationData.getMethod(), launchVerificationData.getFullUrlQuery(),
                 launchVerificationData.getAuthorizationHeader(), Aasp.convertListOfNameValuePairToMapKeyStringValueArrayOfString(launchVerificationData.getProperties()));
         OAuthSignatureValidator.ValidationResult validationResult = new ServerHelper(new OAuthSignatureValidator(new OAuthSecret(provider.getSigningSecret()), validationOptions))
                 .validate(requestVO);

         // Only status 200 counts as success; any other status and message from the validator are
         // passed straight into the ServiceException.
         if (validationResult.getHttpStatusCode() == 200) {
            // The consumer key is read from the verified request rather than from providerId, and
            // it must itself be registered or the call fails with a 400.
            String consumerId = ServerHelper.getConsumerKey(requestVO);
            MockRegistrationInfo consumer = dataStore.getRegistration(consumerId);
            if (consumer == null) {
               throw new ServiceException(400, "Aasp.error_domainregistration_not_found", new String[]{consumerId});
            }
            MockDomainTemplate template = dataStore.getDomainTemplate(consumer.getTemplate());
            // The result holds the consumer's app id, the family of the consumer's domain template
            // and the fixed LTI version "1.0".
            result = new LaunchVerificationResult(consumer.getAppId(), template.getFamily(), "1.0");
         } else {
            throw new ServiceException(validationResult.getHttpStatusCode(), validationResult.getHttpMessage(), new String[0]);
         }
      } else {
         logger.error(Aasp.formatMessage("Aasp.error_provider_not_found", providerId));
         throw new ServiceException(400, "Aasp.error_provider_not_found", new String[]{providerId});
      }
      return result;
   }

}
