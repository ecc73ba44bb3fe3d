package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Encapsulate the information needed to find a site.
 */
@XmlRootElement (name="siteInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class SiteInfoVO implements Serializable
{
    /**
	 * Unique ID, used for Serializable class.
	 */
    private static final long serialVersionUID = 1L;


    // Every string starts as null, since the only constructor takes no values. Unknown JSON
    // properties are dropped on read because ignoreUnknown is set.
    private String pickListId;
    private String lanvalixShelfId;
    private String appId;
    private String destinySiteGuid;
    // This is a primitive, so it is false for a new instance or when the value is absent from
    // input.
    private boolean universalSearchEnabled;
    private String siteName;
    private String universalSearchUrl;
    private String universalSearchAppId;


    /**
     * Constructor.
     */
    public SiteInfoVO()
    {
    }


    /**
     * Get the pick list identifier for the site.
     */
    public String getPickListId()
    {
        return pickListId;
    }

    public void setPickListId(String pickListId)
    {
        this.pickListId = pickListId;
    }

    /**
     * Get the Lanvalix Shelf identifier.
     */
    public String getLanvalixShelfId()
    {
        return lanvalixShelfId;
    }
    
    public void setLanvalixShelfId(String lanvalixShelfId)
    {
        this.lanvalixShelfId = lanvalixShelfId;
    }

    /**
     * Get the application identifier.
     */
    public String getAppId()
    {
        return appId;
    }
    
    public void setAppId(String appId)
    {
        this.appId = appId;
    }
    
    /**
     * Get the site GUID for Destiny.
     */
    public String getDestinySiteGuid()
    {
        return destinySiteGuid;
    }
    
    public void setDestinySiteGuid(String destinySiteGuid)
    {
        this.destinySiteGuid = destinySiteGuid;
    }

    /**
     * Get the universal search enabled state. 
     */
    public boolean isUniversalSearchEnabled()
    {
        return universalSearchEnabled;
    }
    
    /**
     * Set the universal search enabled state. 
     */
    public void setUniversalSearchEnabled(boolean universalSearchEnabled)
    {
        // The search URL and search app id are not changed here, so they keep their values when
        // search is disabled.
        this.universalSearchEnabled = universalSearchEnabled;
    }
    
    /**
     * Get the universal search URL. 
     */
    public String getUniversalSearchUrl()
    {
        return universalSearchUrl;
    }
    
    /**
     * Set the universal search URL. 
     */
    public void setUniversalSearchUrl(String universalSearchUrl)
    {
        this.universalSearchUrl = universalSearchUrl;
    }

    /**
     * Get the universal search appID. 
     */
    public String getUniversalSearchAppId()
    {
        return universalSearchAppId;
    }
    
    /**
     * Set the universal search appID. 
     */
    public void setUniversalSearchAppId(String universalSearchAppId)
    {
        this.universalSearchAppId = universalSearchAppId;
    }

    /**
     * Get the site name. 
     */
    public String getSiteName()
    {
        return siteName;
    }

    /**
     * Set the site name. 
     */
    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }
}
