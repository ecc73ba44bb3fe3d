/*
 * Holds one Destiny site's details as read from JSON: display name, customer number, visibility
 * and guest-access flags, and several identifiers. Unknown JSON properties are skipped, and any
 * field absent from the input stays null.
 */
package com.lanvalix.fss.aasp.api.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Information about a single Destiny site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinySiteInfoValue {

    String displayableSiteName;
    String siteCustomerNumber;
    /**
     * Boolean wrapper types let these flags hold three states: true, false, or null when the JSON
     * omitted them or they were never set; unboxing a null into a boolean would throw a
     * NullPointerException.
     */
    Boolean publicallyVisible;
    String shelfSiteId;
    String siteGuid;
    String locationId;
    Boolean guestAccess;
    /**
     * Held as a single string; nothing here splits or parses it into a list.
     */
    String subscriptionList;

	public DestinySiteInfoValue() {
	}
	
	/**
	 * Sets only the name, customer number and visibility; shelfSiteId, siteGuid, locationId,
	 * guestAccess and subscriptionList stay null.
	 */
	public DestinySiteInfoValue( String displayableSiteName, String siteCustomerNumber, Boolean publicallyVisible ) {
		this.displayableSiteName = displayableSiteName;
		this.siteCustomerNumber = siteCustomerNumber;
		this.publicallyVisible = publicallyVisible;
	}

    public String getDisplayableSiteName() {
        return this.displayableSiteName;
    }

    public void setDisplayableSiteName( String displayableSiteName ) {
        this.displayableSiteName = displayableSiteName;
    }

    public String getSiteCustomerNumber() {
        return this.siteCustomerNumber;
    }

    public void setSiteCustomerNumber( String siteCustomerNumber ) {
        this.siteCustomerNumber = siteCustomerNumber;
    }

    public Boolean getPublicallyVisible() {
        return this.publicallyVisible;
    }

    public void setPublicallyVisible( Boolean publicallyVisible ) {
        this.publicallyVisible = publicallyVisible;
    }

	public String getShelfSiteId() {
		return shelfSiteId;
	}

	public void setShelfSiteId(String shelfSiteId) {
		this.shelfSiteId = shelfSiteId;
	}

	public String getSiteGuid() {
	    return siteGuid;
	}

	public void setSiteGuid( String siteGuid ) {
	    this.siteGuid = siteGuid;
	}

   public String getLocationId() {
       return locationId;
   }

   public void setLocationId( String locationId ) {
       this.locationId = locationId;
   }

   public Boolean getGuestAccess() {
       return guestAccess;
   }

   public void setGuestAccess( Boolean guestAccess ) {
       this.guestAccess = guestAccess;
   }

   public String getSubscriptionList() {
       return subscriptionList;
   }

   public void setSubscriptionList( String subscriptionList ) {
       this.subscriptionList = subscriptionList;
   }
    	
}
