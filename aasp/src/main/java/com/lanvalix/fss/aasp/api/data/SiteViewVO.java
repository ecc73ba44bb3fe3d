package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Bound as the XML root "siteView". Unknown JSON properties are ignored, so fields added by a
 * sender do not break reading.
 */
@XmlRootElement(name="siteView")
@JsonIgnoreProperties(ignoreUnknown=true)
public class SiteViewVO implements Serializable {

	/**
	 * Kept fixed so Java-serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so it reads as 0 when the input leaves it out.
	 */
	private long pickListId;
	private String siteName;
	private String siteCustomerNumber;
	private String lanvalixShelfId;
	private String appId;
	private String destinySiteGuid;
	/**
	 * Primitive, so it reads as false when the input leaves it out.
	 */
	private boolean guestAccess;
	private String subscriptionStatus;
	private String city;
	private String state;
	private String country;

	/**
	 * JAXB and Jackson both need this public no-arg constructor to create instances before setting
	 * fields.
	 */
	public SiteViewVO() {
	}

	/**
	 * @return the pickListId
	 */
	public long getPickListId() {
		return pickListId;
	}

	/**
	 * @param pickListId the pickListId to set
	 */
	public void setPickListId(long pickListId) {
		this.pickListId = pickListId;
	}

	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}

	/**
	 * @param siteName the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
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
	 * @return the lanvalixShelfId
	 */
	public String getLanvalixShelfId() {
		return lanvalixShelfId;
	}

	/**
	 * @param lanvalixShelfId the lanvalixShelfId to set
	 */
	public void setLanvalixShelfId(String lanvalixShelfId) {
		this.lanvalixShelfId = lanvalixShelfId;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the destinySiteGuid
	 */
	public String getDestinySiteGuid() {
		return destinySiteGuid;
	}

	/**
	 * @param destinySiteGuid the destinySiteGuid to set
	 */
	public void setDestinySiteGuid(String destinySiteGuid) {
		this.destinySiteGuid = destinySiteGuid;
	}

	/**
	 * @return the guestAccess
	 */
	public boolean isGuestAccess() {
		return guestAccess;
	}

	/**
	 * @param guestAccess the guestAccess to set
	 */
	public void setGuestAccess(boolean guestAccess) {
		this.guestAccess = guestAccess;
	}

	/**
	 * @return the subscriptionStatus
	 */
	public String getSubscriptionStatus() {
		return subscriptionStatus;
	}

	/**
	 * @param subscriptionStatus the subscriptionStatus to set
	 */
	public void setSubscriptionStatus(String subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

}
