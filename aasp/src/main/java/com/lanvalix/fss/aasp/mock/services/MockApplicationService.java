/*
 * An in-memory test version of the application service whose registrations and domain templates
 * live in the MockAaspDataStore given to the constructor. Creation builds an active registration,
 * generating its secrets and, when none is given, its app id, then stores it. Most later calls
 * first look the registration up by app id and compare the supplied password, failing with 404
 * when it is missing and then 401 on a mismatch. Child operations also require the child's parent
 * app id to equal the authenticated parent's id. The vendor, subscription, token and rostering
 * calls return fixed results chosen only by null checks or specific app ids.
 */
package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fsc.crypto.oauth.RandomGenerator;
import com.lanvalix.fss.aasp.api.Aasp;
import com.lanvalix.fss.aasp.api.AaspMessages;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.data.AaspInfo;
import com.lanvalix.fss.aasp.api.data.BulkRegistrationResult;
import com.lanvalix.fss.aasp.api.data.RegistrationAttribute;
import com.lanvalix.fss.aasp.api.data.RegistrationError;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.RosterInfoVO;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.SubscriptionStatusVO;
import com.lanvalix.fss.aasp.api.data.ThirdPartyVendorInfo;
import com.lanvalix.fss.aasp.api.enums.Accessibility;
import com.lanvalix.fss.aasp.api.token.Token;
import com.lanvalix.fss.aasp.api.token.TokenFSS1;
import com.lanvalix.fss.aasp.mock.MockAaspDataStore;
import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;
import com.lanvalix.fss.aasp.mock.data.MockRegistrationInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.http.client.utils.URIBuilder;

/**
 * This implementation of the ApplicationService is a super-simple mock intended
 * for supporting basic tests. Does not handle complicated or invalid type cases
 * particularly well.
 */
public class MockApplicationService implements ApplicationServiceInterface {

    /**
     * Every lookup and write in this class goes through this store, so tests that hold the same
     * store see registrations and templates created here.
     */
    private MockAaspDataStore dataStore = null;
    /**
     * When false, the default, an unknown template name is created on the fly instead of raising
     * 404. The flag is read at each creation, so it can be changed between calls.
     */
    private boolean failOnMissingDomainTemplate = false;

    /**
     * Create a MockApplicationService instance backed by the specified data store
     * @param dataStore mock data store implementation of the primary data model
     */
    public MockApplicationService(MockAaspDataStore dataStore) {
        // The store reference is kept as given; a null store makes the first call that touches it
        // throw a NullPointerException.
        this.dataStore = dataStore;
    }

    /**
     * Top-level creation passes null for both parent id and app id, so the new registration has no
     * parent and always gets a generated app id.
     */
    @Override
    public RegistrationInfo createRegistration(String domainTemplate,
                                               String appName,
                                               String appInstanceId,
                                               String serviceEndpointUrl,
                                               String consumerRedirectUrl,
                                               String providerVerificationUrl,
                                               String fscCustomerNumber) throws ServiceException {
        return createRegistration(null, null, domainTemplate, appName, appInstanceId, serviceEndpointUrl, consumerRedirectUrl, providerVerificationUrl, fscCustomerNumber);
    }

    public RegistrationInfo createRegistration(String parentAppId,
                                               String appId,
                                               String domainTemplate,
                                               String appName,
                                               String appInstanceId,
                                               String serviceEndpointUrl,
                                               String consumerRedirectUrl,
                                               String providerVerificationUrl,
                                               String fscCustomerNumber) throws ServiceException {
        // A template is looked up by the requested name; only when the store returns null does the
        // flag decide between failing and auto-creating.
        MockDomainTemplate template = dataStore.getDomainTemplate(domainTemplate);
        if (template == null) {
            if (failOnMissingDomainTemplate) {
                throw new ServiceException(404, "AaspService.error_template_not_found", new String[] { domainTemplate });
            } else {
                // The auto-created template is renamed "Mythos-1.0" with 30-second access tokens
                // and refresh tokens allowed. It is stored under its key, so later requests for
                // the same name reuse it.
                template = new MockDomainTemplate(domainTemplate);
                template.setName("Mythos-1.0");
                template.setAccessTokenLifeInSeconds(30);
                template.setAllowRefreshTokens(true);
                dataStore.putDomainTemplate(template);
            }
        }
        // A generated id is the template family in lower case, a dash and a random secret; for
        // example, family "MYTHOS" gives "mythos-" plus the secret. A caller-supplied id is used
        // unchanged, and no duplicate check is made here.
        if (appId == null) {
            appId = template.getFamily().toLowerCase() + "-" + RandomGenerator.generateSecret();
        }

        MockRegistrationInfo registration = new MockRegistrationInfo();
        registration.setActive(true);
        registration.setAppName(appName);
        registration.setAppInstanceId(appInstanceId);
        registration.setServiceEndpointUrl(serviceEndpointUrl);
        registration.setConsumerRedirectUrl(consumerRedirectUrl);
        registration.setInstanceVisibility(Accessibility.ANYONE);
        registration.setProviderVerificationUrl(providerVerificationUrl);
        // The registration records the template's name, not the requested key, so an auto-created
        // template for key "X" is recorded as "Mythos-1.0".
        registration.setTemplate(template.getName());
        registration.setAppId(appId);
        // The signing secret and app password are drawn independently. The password is the value
        // every password-checked method in this class compares against.
        registration.setSigningSecret(RandomGenerator.generateSecret());
        registration.setAppPassword(RandomGenerator.generateSecret());
        registration.setFscCustomerNumber(fscCustomerNumber);
        registration.setParentAppId(parentAppId);
        dataStore.putRegistration(registration);

        // The conversion flag is true only on creation; retrieval and update paths pass false.
        return registration.toRegistrationInfo(true);
    }

    @Override
    public RegistrationInfo retrieveRegistration(String appId, String appPassword) throws ServiceException {
        // An unknown id fails with 404 before the password is compared, and a null or wrong
        // password fails with 401.
        MockRegistrationInfo registration = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        return registration.toRegistrationInfo(false);
    }

    /**
     * This performs the same checks as retrieveRegistration but returns the stored mock object
     * itself rather than a converted RegistrationInfo.
     */
    public MockRegistrationInfo retrieveMockRegistration(String appId, String appPassword) throws ServiceException{
        return this.findDomainRegistrationAndValidatePassword(appId, appPassword);
    }

    @Override
    public RegistrationInfo updateRegistration(RegistrationInfo registration, String appId, String appPassword) throws ServiceException {
        // The record is selected by the appId argument; any app id carried inside the supplied
        // registration is not used to pick it.
        MockRegistrationInfo domainRegistration = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        return updateRegistrationImpl(domainRegistration, registration);
    }

    /**
     * A partial update: a null field in registrationInfo leaves the stored value unchanged. Only
     * the fields tested below can change; the password, secrets, app id and parent stay as
     * created.
     */
    private RegistrationInfo updateRegistrationImpl(MockRegistrationInfo domainRegistration, RegistrationInfo registrationInfo) {
        // copy new values onto old object

        if (registrationInfo.getInstanceType() != null) {
            domainRegistration.setInstanceType(registrationInfo.getInstanceType());
        }

        if (registrationInfo.getInstanceVisibility() != null) {
            domainRegistration.setInstanceVisibility(registrationInfo.getInstanceVisibility());
        }

        if (registrationInfo.getTemplate() != null) {
            domainRegistration.setTemplate(registrationInfo.getTemplate());
        }

        if (registrationInfo.getServiceEndpointUrl() != null) {
            // An empty string clears the stored value to null, so an endpoint URL can be removed,
            // which null alone cannot express. The same rule is applied to app name, icon URL and
            // launch URL.
            domainRegistration.setServiceEndpointUrl("".equals(registrationInfo.getServiceEndpointUrl()) ? null : registrationInfo.getServiceEndpointUrl());
        }

        if (registrationInfo.getServiceEndpointVisibility() != null) {
            domainRegistration.setServiceEndpointVisibility(registrationInfo.getServiceEndpointVisibility());
        }

        if (registrationInfo.getAppName() != null) {
            domainRegistration.setAppName("".equals(registrationInfo.getAppName()) ? null : registrationInfo.getAppName());
        }

        if (registrationInfo.getAppIconUrl() != null) {
            domainRegistration.setAppIconUrl("".equals(registrationInfo.getAppIconUrl()) ? null : registrationInfo.getAppIconUrl());
        }

        if (registrationInfo.getAppLaunchUrl() != null) {
            domainRegistration.setAppLaunchUrl("".equals(registrationInfo.getAppLaunchUrl()) ? null : registrationInfo.getAppLaunchUrl());
        }

        if (registrationInfo.getConsumerRedirectUrl() != null) {
            // Unlike the fields above, an empty consumer redirect or verification URL is copied as
            // an empty string rather than cleared.
            domainRegistration.setConsumerRedirectUrl(registrationInfo.getConsumerRedirectUrl());
        }

        if (registrationInfo.getProviderVerificationUrl() != null) {
            domainRegistration.setProviderVerificationUrl(registrationInfo.getProviderVerificationUrl());
        }

        if (registrationInfo.getAttributes() != null) {
            // The supplied list replaces the whole attribute list; entries are not merged.
            domainRegistration.setAttributes(registrationInfo.getAttributes());
        }
        // The changed object is written back to the store before conversion, so later lookups see
        // the new values.
        dataStore.putRegistration(domainRegistration);
        return domainRegistration.toRegistrationInfo(false);
    }

    @Override
    public Response deleteRegistration(String appId, String appPassword) throws ServiceException {
        // The credentials are validated through retrieveRegistration, then the record is deleted
        // by its stored app id.
        RegistrationInfo domainRegistration = this.retrieveRegistration(appId, appPassword);
        return deleteRegistrationImpl(domainRegistration.getAppId());
    }

    private Response deleteRegistrationImpl(String appId) {
        dataStore.removeRegistration(appId);
        // The reply has status 200 and a body formatted from the message key with the removed app
        // id.
        return Response.ok(AaspMessages.format("AaspService.info_registration_removed", appId)).build();
    }

    @Override
    public BulkRegistrationResult createChildRegistrations(String parentAppId, String parentAppPassword, List<RegistrationInfo> children) throws ServiceException {
        List<RegistrationInfo> successList = new ArrayList<>();
        List<RegistrationError> errorList = new ArrayList<>();

        // The parent is authenticated before any child is created. A bad parent id or password
        // throws for the whole batch and creates nothing.
        RegistrationInfo parentRegistration = this.findDomainRegistrationAndValidatePassword(parentAppId, parentAppPassword);

        for (RegistrationInfo child : children) {
            try {
                // Each child is created in list order under the parent's stored app id, with a
                // freshly generated app id of its own. Children created before a later failure
                // stay stored.
                successList.add(this.createRegistration(parentRegistration.getAppId(), null, child.getTemplate(), child.getAppName(), child.getAppInstanceId(), child.getServiceEndpointUrl(), child.getConsumerRedirectUrl(),
                        child.getProviderVerificationUrl(), child.getFscCustomerNumber()));
            } catch (ServiceException ex) {
                // Only a ServiceException is caught per child. The template-not-found key maps to
                // TEMPLATE_NOT_FOUND, which can only arise when failOnMissingDomainTemplate is
                // true; any other key maps to UNKNOWN.
                RegistrationError.Reason reason = RegistrationError.Reason.UNKNOWN;
                if ("AaspService.error_template_not_found".equals(ex.getMessageKey())) {
                    reason = RegistrationError.Reason.TEMPLATE_NOT_FOUND;
                }
                errorList.add(new RegistrationError(child, reason));
            }
        }

        // Each child whose failure was caught above appears in exactly one of the two lists,
        // paired with its original request data in the error list.
        return new BulkRegistrationResult(successList, errorList);
    }

    @Override
    public RegistrationInfo updateChildRegistration(String parentAppId, String parentAppPassword, String childAppId, RegistrationInfo childInfo) throws ServiceException {
        // The parent password is checked, the child must exist (404), and the child must belong to
        // that parent (403); then the same partial-update rules apply.
        MockRegistrationInfo domainRegistration = this.findDomainRegistrationWithParentRelation(parentAppId, parentAppPassword, childAppId);
        return updateRegistrationImpl(domainRegistration, childInfo);
    }

    @Override
    public Response deleteChildRegistration(String parentAppId, String parentAppPassword, String childAppId) throws ServiceException {
        // Ownership is checked as for updates, so a parent can delete only its own children,
        // without knowing the child's password.
        MockRegistrationInfo domainRegistration = this.findDomainRegistrationWithParentRelation(parentAppId, parentAppPassword, childAppId);
        return deleteRegistrationImpl(domainRegistration.getAppId());
    }

    @Override
    public ServiceEndpointInfo getServiceEndpointInfo(String appIdTarget, String consumerId, String appPassword) throws ServiceException {
        // Only the consumer authenticates; the target registration is read directly by id without
        // a password.
        RegistrationInfo consumer = this.findDomainRegistrationAndValidatePassword(consumerId, appPassword);
        RegistrationInfo app = dataStore.getRegistration(appIdTarget);
        if (app == null) {
            throw new ServiceException(404, "Aasp.error_domainregistration_not_found", new String[] { appIdTarget });
        }
        // Visibility is decided by the target's Accessibility against the consumer's. A hidden
        // target is reported with 404, like a missing one, but with a different message key.
        if (!app.getInstanceVisibility().isVisibleTo(consumer.getInstanceVisibility())) {
            throw new ServiceException(404, "AaspService.info_no_serviceendpointurl_available", new String[] { appIdTarget });
        } else {
            return buildEndpointInfo(app);
        }
    }

    @Override
    public List<ServiceEndpointInfo> getServiceEndpointInfos(String templateFamily, String templateVersion, String appId, String appPassword) throws ServiceException {
        RegistrationInfo consumer = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        if (consumer == null) {
            throw new ServiceException(404, "Aasp.error_domainregistration_not_found", new String[] { appId });
        }

        if (appPassword == null || !appPassword.equals(consumer.getAppPassword())) {
            throw new ServiceException(401, "AaspService.error_invalid_credentials", new String[0]);
        }

        List<ServiceEndpointInfo> list = new ArrayList<ServiceEndpointInfo>();
        // The family match is a prefix test on stored template names; see
        // findDomainRegistrationsByFamily.
        List<MockRegistrationInfo> registrations = findDomainRegistrationsByFamily(templateFamily);
        if (registrations != null) {
            for (RegistrationInfo info : registrations) {
                String templateName = info.getTemplate();
                MockDomainTemplate template = dataStore.getDomainTemplate(templateName);
                // A null version accepts every family match. Otherwise the registration's template
                // must exist in the store with an equal version, so registrations naming an
                // unstored template are dropped.
                if (templateVersion == null || (template != null && templateVersion.equals(template.getVersion()))) {
                    list.add(buildEndpointInfo(info));
                }
            }
        }

        // The matches are returned in reverse of the order they were collected; for example,
        // matches A, B, C come back as C, B, A.
        List<ServiceEndpointInfo> sorted = new ArrayList<ServiceEndpointInfo>(list.size());
        for (int i = list.size() - 1; i >= 0; i--) {
            sorted.add(list.get(i));
        }

        return sorted;
    }

    /**
     * This copies only the endpoint-facing fields; the password, secrets and attributes are not
     * carried into the result.
     */
    private ServiceEndpointInfo buildEndpointInfo(RegistrationInfo info) {
        ServiceEndpointInfo result = new ServiceEndpointInfo();
        result.setAppId(info.getAppId());
        result.setAppInstanceId(info.getAppInstanceId());
        result.setAppName(info.getAppName());
        result.setLaunchUrl(info.getAppLaunchUrl());
        result.setInstanceType(info.getInstanceType());
        result.setServiceEndpointUrl(info.getServiceEndpointUrl());
        result.setServiceEndpointVisibility(info.getServiceEndpointVisibility());
        result.setTemplate(info.getTemplate() == null ? null : info.getTemplate());
        return result;
    }

    // Helper methods extra added to Mock implementation

    /**
     * Set whether this service should throw an exception or autovivify
     * if a domain template cannot be found. Defaults to {@code false}.
     * @param failOnMissingDomainTemplate whether to throw an exception
     */
    public void setFailOnMissingDomainTemplate(boolean failOnMissingDomainTemplate) {
        this.failOnMissingDomainTemplate = failOnMissingDomainTemplate;
    }

    /**
     * Add a domain template that can be used later during DomainRegistration creation
     * @param template template data to use
     */
    public void addDomainTemplate(MockDomainTemplate template) {
        dataStore.putDomainTemplate(template);
    }

    /**
     * The parent must authenticate, and the child must exist; the child's own password is never
     * checked.
     */
    private MockRegistrationInfo findDomainRegistrationWithParentRelation(String parentAppId, String parentAppPassword, String childAppId) throws ServiceException {
        MockRegistrationInfo parentDomainRegistration = this.findDomainRegistrationAndValidatePassword(parentAppId, parentAppPassword);
        MockRegistrationInfo domainRegistration = this.findDomainRegistration(childAppId);

        // A child with no parent id counts as not owned. The comparison uses the parent's stored
        // app id, and a mismatch fails with 403 FORBIDDEN.
        if (domainRegistration.getParentAppId() == null || !domainRegistration.getParentAppId().equals(parentDomainRegistration.getAppId())) {
            throw new ServiceException(Response.Status.FORBIDDEN, "Aasp.error_parent_not_owner", new String[] { parentAppId, childAppId });
        }

        return domainRegistration;
    }

    private MockRegistrationInfo findDomainRegistrationAndValidatePassword(String appId, String appPassword) throws ServiceException {
        // The existence check runs first, so an unknown id gives 404 even when no password is
        // supplied.
        MockRegistrationInfo domainRegistration = this.findDomainRegistration(appId);
        if (appPassword == null || !appPassword.equals(domainRegistration.getAppPassword())) {
            throw new ServiceException(401, "Aasp.error_invalid_password", new String[0]);
        }
        return domainRegistration;
    }

    /**
     * This is the single 404 path for id lookups used by the validating helpers above.
     */
    private MockRegistrationInfo findDomainRegistration(String appId) throws ServiceException {
        MockRegistrationInfo domainRegistration = dataStore.getRegistration(appId);
        if (domainRegistration == null) {
            throw new ServiceException(404, "Aasp.error_domainregistration_not_found", new String[] { appId });
        }
        return domainRegistration;
    }

    /**
     * This always returns a list, possibly empty, never null.
     */
    private List<MockRegistrationInfo> findDomainRegistrationsByFamily(String family){
        List<MockRegistrationInfo> allRegistrations = dataStore.getRegistrations();
        List<MockRegistrationInfo> matchingRegistrations = new ArrayList<MockRegistrationInfo>();
        // Only the requested family is upper-cased; stored template names are compared as they
        // are. For example, family "mythos" becomes "MYTHOS" and matches "MYTHOS-2" but not
        // "Mythos-1.0".
        family = family == null ? null : family.toUpperCase();
        for (MockRegistrationInfo registration : allRegistrations){
            String template = registration.getTemplate();
            // A null family selects only registrations that have no template, and a non-null
            // family never matches those.
            if ((template == null && family == null) || (template != null && family != null && template.startsWith(family))) {
                matchingRegistrations.add(registration);
            }
        }

        return matchingRegistrations;

    }

    @Override
    public List<RegistrationAttribute> getRegistrationAttributes(String appId, String appPassword) throws ServiceException {
        MockRegistrationInfo info = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        // This returns whatever list the registration holds after authentication succeeds.
        return info.getAttributes();
    }

    @Override
    public void setRegistrationAttributes(List<RegistrationAttribute> attributes, String appId, String appPassword) throws ServiceException {
        // The whole attribute list is replaced on the stored object after the password check.
        MockRegistrationInfo info = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        info.setAttributes(attributes);
    }

    @Override
    public void setRegistrationAttributesTest(List<RegistrationAttribute> attributes, String appId, String appPassword) throws ServiceException {
        // This applies the same password check and the same replacement as
        // setRegistrationAttributes.
        MockRegistrationInfo info = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        info.setAttributes(attributes);
    }

    @Override
    public void deleteRegistrationAttributes(String appId, String appPassword) throws ServiceException {
        MockRegistrationInfo info = this.findDomainRegistrationAndValidatePassword(appId, appPassword);
        // All attributes are cleared once the credentials pass.
        info.removeAllAttributes();
    }

    @Override
    public boolean checkAccess(String appUrl, String pin) throws ServiceException {
        // A null or empty pin is rejected with 400 before delegating; appUrl is passed on
        // unchecked.
        if (pin == null || pin.isEmpty()) {
            throw new ServiceException(Response.Status.BAD_REQUEST, "Aasp.error_pin_is_required", new String[0]);
        }
        return Aasp.checkAccess(appUrl, pin);
    }

    @Override
    public AaspInfo getAaspInformation() throws ServiceException {
        // The service name, version and build values are fixed and independent of any stored data.
        return new AaspInfo("aasp-service","1.0.0-MOCKED","123456");
    }

    @Override
    public List<ThirdPartyVendorInfo> getThirdPartyVendors(String accessToken) throws ServiceException {
        // The access token is ignored; each call builds a new list holding the same single fixed
        // vendor entry.
        List<ThirdPartyVendorInfo> list = new ArrayList<ThirdPartyVendorInfo>();
        //Overdrive Contents
        ThirdPartyVendorInfo result = new ThirdPartyVendorInfo();
        result.setAppId("overdrive-1000-0001");
        result.setAppName("Overdrive");
        result.setFamily("Overdrive");
        result.setContentUrlPattern("http://www.overdrive.com/fakeendpoint");

        list.add(result);

        return list;
    }

    @Override
    public Response launchToVendor(String appId, String appPassword, String ssoToken, String providerId, AaspEncryptedPayload principal) throws ServiceException {

        // Make a mock return url

        String returnUrl = "http://localhost/validate";

        URIBuilder uriBuilder;
        try {
            uriBuilder = new URIBuilder(returnUrl);
        } catch (URISyntaxException e) {
            throw new ServiceException(Response.Status.BAD_REQUEST, "Invalid Vendor endpoint found - ", new String[] { returnUrl });
        } catch (NullPointerException e) {
            throw new ServiceException(Response.Status.BAD_REQUEST, "No Vendor endpoint found - ", new String[] { returnUrl });
        }

        uriBuilder.addParameter("token", "S093284092384209384");
        uriBuilder.addParameter("validationStatus", "AUTHENTICATED");
        uriBuilder.addParameter("validationMessage", "Authenticated");

        URI redirectTo;
        try {
            redirectTo = uriBuilder.build();
        } catch (URISyntaxException e) {
            throw new ServiceException(Response.Status.BAD_REQUEST, "Invalid Vendor endpoint found - ",  new String[] { returnUrl });
        }

        // Response.seeOther produces a 303 reply whose Location header is the built URI.
        return Response.seeOther(redirectTo).build();
    }

    @Override
    public SubscriptionStatusVO verifySiteSubscription(String siteCustNo, String subName, String accessToken)
            throws ServiceException {
        SubscriptionStatusVO vo = null;
        // All three arguments must be non-null; empty strings are accepted. Any null argument
        // yields a 500 error instead of a null result.
        if (siteCustNo != null && subName != null && accessToken != null) {
            vo = new SubscriptionStatusVO();
            vo.setSubName(subName);
            vo.setSiteCustomerNumber(siteCustNo);
            vo.setSubStatus(SubscriptionStatusVO.SUBSCRIPTION_ACTIVE);
            vo.setStatusMsg("Subscription Active");
        } else {
            throw new ServiceException(Response.Status.INTERNAL_SERVER_ERROR, "I'm sorry. We are unable to process your request.", new String[0]);
        }

        return vo;
    }

	@Override
	public boolean scheduleDestinyScraper(String accessToken) throws ServiceException {
		// A null or empty token fails with 404 before any parsing.
		if (accessToken == null || accessToken.length() == 0) {
			throw new ServiceException(404, "Aasp.error_accesstoken_not_found", new String[0]);
		}
		// A null result from Token.build falls through to the invalid-token 401 below.
		Token theToken = Token.build(accessToken);
		if (theToken != null) {
			try {
				// A token of another subclass fails the cast, and a failure reading either id also
				// lands in the catch. Both cases become a 401 with invalid credentials; otherwise
				// the call returns true without scheduling anything.
				TokenFSS1 token = (TokenFSS1) theToken;
				token.getProviderId();
				token.getConsumerId();
				return true;
			} catch (Exception e) {
				throw new ServiceException(401, "AaspService.error_invalid_credentials", new String[0]);
			}
		}
		throw new ServiceException(401, "AaspService.error_invalid_token", new String[0]);
	}

	@Override
	public RosterInfoVO getRosteringAppInfo(String appId, String appPassword) throws ServiceException {
		// Null credentials give 401. The three fixed ids below select scripted failures: 401
		// rejected, 403 not production, 404 no rostering agent.
		if (appId == null || appPassword == null) {
			throw new ServiceException(Response.Status.UNAUTHORIZED, "Application credentials not provided", new String[0]);
		} else if ("destiny-ABCD-BAD1".equals(appId)) {
			throw new ServiceException(Response.Status.UNAUTHORIZED, "Application credentials rejected", new String[0]);
		} else if ("destiny-ABCD-TEST".equals(appId)) {
			throw new ServiceException(Response.Status.FORBIDDEN, "Application is not a Production instance", new String[0]);
		} else if ("destiny-ABCD-NONE".equals(appId)) {
			throw new ServiceException(Response.Status.NOT_FOUND, "Application has no registered Rostering Agent", new String[0]);
		}
		
		// Any other id, with any non-null password, receives the same fixed rostering record.
		RosterInfoVO roster = new RosterInfoVO();
		roster.setAppId("rostering-ABCD-EFGH");
		roster.setRosterName("Rostering Agent Service");
		return roster;
	}

}
