package com.lanvalix.fss.aasp.api.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Value object to support deserializing of json from Destiny API, 
 * representing information about the district (many sites) we are
 * talking to for the patron querying
 * 
 *  Expect JSON that looks like:
 *  {"destinySiteInfoList":
 *      [{"displayableSiteName":"Example High School","siteCustomerNumber":"100","publicallyVisible":true,"purgeDate":null},
            {"displayableSiteName":"Sample Elementary School","siteCustomerNumber":"200","publicallyVisible":true,"purgeDate":null},
            {"displayableSiteName":"Demo Site","siteCustomerNumber":"300","publicallyVisible":false,"purgeDate":1418850692349}
      ]}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DestinySiteInfoVO {

    /**
     * The field name must match the JSON key destinySiteInfoList shown in the sample. The list
     * stays null when that key is absent.
     */
    List<DestinySiteInfoValue> destinySiteInfoList;

	/**
	 * Jackson builds the object with this constructor and then calls the setter. Unknown top-level
	 * keys are ignored.
	 */
	public DestinySiteInfoVO() {
	}
	
	public DestinySiteInfoVO( List<DestinySiteInfoValue> destinySiteInfoList ) {
		this.destinySiteInfoList = destinySiteInfoList;
	}

    public List<DestinySiteInfoValue> getDestinySiteInfoList() {
        return this.destinySiteInfoList;
    }

    public void setDestinySiteInfoList( List<DestinySiteInfoValue> destinySiteInfoList ) {
        this.destinySiteInfoList = destinySiteInfoList;
    }
}
