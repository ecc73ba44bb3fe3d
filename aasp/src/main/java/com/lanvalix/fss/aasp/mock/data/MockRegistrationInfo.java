/*
 * Holds a mock app registration: it extends RegistrationInfo with an active flag and a parent app
 * id, and keeps its own attribute list, which is copied on every get and set so callers never
 * share it. toRegistrationInfo turns the mock into a plain RegistrationInfo and can leave the
 * secrets out.
 */
package com.lanvalix.fss.aasp.mock.data;

import com.lanvalix.fss.aasp.api.data.RegistrationAttribute;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;

import java.util.ArrayList;
import java.util.List;

public class MockRegistrationInfo extends RegistrationInfo {
	private static final long serialVersionUID = 1L;
	private List<RegistrationAttribute> attributes;
	private boolean active;
	private String parentAppId;
	
	public MockRegistrationInfo() {
		super();
		this.attributes = new ArrayList<RegistrationAttribute>();
		this.active = false;
		this.parentAppId = null;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * Copies each shown base field, with secrets only when copySecrets is true; otherwise the
	 * password and signing secret stay unset on the result. The active flag and parentAppId are
	 * not carried over, and the attributes go across as a fresh copy.
	 */
	public RegistrationInfo toRegistrationInfo(boolean copySecrets) {
		RegistrationInfo ri = new RegistrationInfo();
		ri.setAppIconUrl(this.getAppIconUrl());
		ri.setAppId(this.getAppId());
		ri.setAppInstanceId(this.getAppInstanceId());
		ri.setAppLaunchUrl(this.getAppLaunchUrl());
		ri.setAppName(this.getAppName());
		ri.setConsumerRedirectUrl(this.getConsumerRedirectUrl());
		ri.setInstanceType(this.getInstanceType());
		ri.setInstanceVisibility(this.getInstanceVisibility());
		ri.setProviderVerificationUrl(this.getProviderVerificationUrl());
		ri.setServiceEndpointUrl(this.getServiceEndpointUrl());
		ri.setServiceEndpointVisibility(this.getServiceEndpointVisibility());
		ri.setTemplate(this.getTemplate());
		ri.setFscCustomerNumber(this.getFscCustomerNumber());
		ri.setAttributes(this.getAttributes());
		if(copySecrets) {
			ri.setAppPassword(this.getAppPassword());
			ri.setSigningSecret(this.getSigningSecret());
		}
		return ri;
	}

	@Override
	public List<RegistrationAttribute> getAttributes() {
		// Returns a copy, so adding to or clearing the result leaves this object unchanged.
		return new ArrayList<RegistrationAttribute>(attributes);
	}

	@Override
	public void setAttributes(List<RegistrationAttribute> attributes) {
		// A null list throws NullPointerException when the copy is made.
		this.attributes = new ArrayList<RegistrationAttribute>(attributes);
	}

	public void removeAllAttributes() {
		this.attributes.clear();
	}

	public String getParentAppId() {
		return parentAppId;
	}

	public void setParentAppId(String parentAppId) {
		this.parentAppId = parentAppId;
	}
	
}
