package com.lanvalix.fss.aasp.mock;

import com.lanvalix.fss.aasp.mock.data.MockDomainTemplate;
import com.lanvalix.fss.aasp.mock.data.MockPrincipalGrant;
import com.lanvalix.fss.aasp.mock.data.MockRegistrationInfo;
import com.lanvalix.fss.aasp.mock.data.MockSiteInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mock data repository.
 */
public class MockAaspDataStore {

	/**
	 * LinkedHashMap keeps insertion order, so the list getters return entries in the order they
	 * were added.
	 */
	private Map<String,MockRegistrationInfo> registrations = new LinkedHashMap<String,MockRegistrationInfo>();
	private Map<String,MockDomainTemplate> templates = new LinkedHashMap<String,MockDomainTemplate>();
	private Map<Long,MockPrincipalGrant> principalGrants = new LinkedHashMap<Long,MockPrincipalGrant>();
	/**
	 * Sites are not cleared by reset and are not guarded by the store's lock like the other maps.
	 */
	private Map<String,List<MockSiteInfo>> sites = new LinkedHashMap<String,List<MockSiteInfo>>();

	/**
	 * Clears registrations, domain templates and principal grants from the store.
	 */
	public synchronized void reset() {
		registrations.clear();
		templates.clear();
		principalGrants.clear();
	}

	/**
	 * Gets the registration for the provided appId.
	 */
	public synchronized MockRegistrationInfo getRegistration(final String appId) {
		return registrations.get(appId);
	}

	/**
	 * Adds the provided registration. (Keys on appId).
	 */
	public synchronized MockRegistrationInfo putRegistration(final MockRegistrationInfo registration) {
		registrations.put(registration.getAppId(), registration);
		return registration;
	}

	/**
	 * Removes and returns the registration for the provided appId.
	 */
	public synchronized MockRegistrationInfo removeRegistration(final String appId) {
		return registrations.remove(appId);
	}

	/**
	 * Gets the DomainTemplate with the provided template name. (Provides case insensitive lookups).
	 */
	public synchronized MockDomainTemplate getDomainTemplate(final String templateId) {
		// The lookup key goes through MockDomainTemplate.toKey, while putDomainTemplate stores
		// under getName as given.
		return templates.get(MockDomainTemplate.toKey(templateId));
	}

	/**
	 * Adds the provided DomainTemplate to the data store. (Keys on template name)
	 */
	public synchronized MockDomainTemplate putDomainTemplate(final MockDomainTemplate template) {
		templates.put(template.getName(), template);
		return template;
	}

	/**
	 * Removes and returns the DomainTemplate with the provided templateId.
	 */
	public synchronized MockDomainTemplate removeDomainTemplate(final String templateId) {
		return templates.remove(MockDomainTemplate.toKey(templateId));
	}

	/**
	 * Returns a list of all PrincipalGrants in the data store.
	 */
	public synchronized List<MockPrincipalGrant> getPrincipalGrants() {
		// Returns a copy, so callers can modify the list without changing the store.
		return new ArrayList<MockPrincipalGrant>(principalGrants.values());
	}

	/**
	 * Returns the PrincipalGrant with the provided id.
	 */
	public synchronized MockPrincipalGrant getPrincipalGrant(final long id) {
		// The key is boxed to Long to match how putPrincipalGrant stores it.
		return principalGrants.get(new Long(id));
	}

	/**
	 * Adds the provided PrincipalGrant. (Keys on the grant id).
	 */
	public synchronized MockPrincipalGrant putPrincipalGrant(final MockPrincipalGrant grant) {
		principalGrants.put(new Long(grant.getId()), grant);
		return grant;
	}

	/**
	 * Removes and returns the PrincipalGrant with the provided id.
	 */
	public synchronized MockPrincipalGrant removePrincipalGrant(final long id) {
		return principalGrants.remove(new Long(id));
	}

	/**
	 * Returns a list of all registrations in the data store.
	 */
	public synchronized List<MockRegistrationInfo> getRegistrations() {
		return new ArrayList<MockRegistrationInfo>(registrations.values());
	}

	/**
	 * Returns a list of all registrations with the provided domain template.
	 */
	public synchronized List<MockRegistrationInfo> getRegistrations(final String template) {
		final List<MockRegistrationInfo> list = new ArrayList<MockRegistrationInfo>();
		for(final MockRegistrationInfo info : registrations.values()) {
			// The template argument must be non-null. This comparison is case-sensitive, unlike
			// getDomainTemplate.
			if(template.equals(info.getTemplate())) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Adds the provided site to the data store. (Keys by AppId).
	 */
	public void addSite(final MockSiteInfo siteInfo) {
		// A site list is created for an appId when its first site is added.
		List<MockSiteInfo> siteList = sites.get(siteInfo.getAppId());
		if(siteList == null) {
			siteList = new ArrayList<MockSiteInfo>();
			sites.put(siteInfo.getAppId(), siteList);
		}
		siteList.add(siteInfo);
	}

	/**
	 * Returns all Sites
	 */
	public Map<String, List<MockSiteInfo>> getSites() {
		// Returns the live map, not a copy.
		return sites;
	}
}
