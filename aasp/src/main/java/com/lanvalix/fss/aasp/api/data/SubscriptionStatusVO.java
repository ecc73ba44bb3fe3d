package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Bound as the XML root "subscriptionStatus". Unknown JSON properties are ignored when reading.
 */
@XmlRootElement(name="subscriptionStatus")
@JsonIgnoreProperties(ignoreUnknown=true)
public class SubscriptionStatusVO implements Serializable {

	public final static String SUBNAME_BIBLIONASIUM = "Biblionasium";
	/**
	 * Status codes are strings, so compare them with equals, not as numbers. NOTENABLED is a word
	 * rather than a digit.
	 */
	public final static String SUBSCRIPTION_ACTIVE = "0";
	public final static String SUBSCRIPTION_NONE = "1";
	public final static String SUBSCRIPTION_EXPIRED = "2";
	public final static String SUBSCRIPTION_NOTENABLED = "NotEnabled";
	
	private String subName;
	private String siteCustomerNumber;
	private String subStatus;
	private String statusMsg;
	
	/**
	 * No-arg constructor, required by the binding frameworks.
	 */
	public SubscriptionStatusVO() {
	}

	/**
	 * @return the subName
	 */
	public String getSubName() {
		return subName;
	}

	/**
	 * @param subName the subName to set
	 */
	public void setSubName(String subName) {
		this.subName = subName;
	}

	/**
	 * @return the siteCustomerNumber
	 */
	public String getSiteCustomerNumber() {
		return siteCustomerNumber;
	}

	/**
	 * @param siteCustomerNumber the siteCustomerNumber to set
	 */
	public void setSiteCustomerNumber(String siteCustomerNumber) {
		this.siteCustomerNumber = siteCustomerNumber;
	}

	/**
	 * @return the subStatus
	 */
	public String getSubStatus() {
		return subStatus;
	}

	/**
	 * @param subStatus the subStatus to set
	 */
	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	/**
	 * @return the statusMsg
	 */
	public String getStatusMsg() {
		return statusMsg;
	}

	/**
	 * @param statusMsg the statusMsg to set
	 */
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
