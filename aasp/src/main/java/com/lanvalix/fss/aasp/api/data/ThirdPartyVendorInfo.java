/*
 * Describes one third-party vendor application by id, name, family and content URL pattern, as a
 * serializable bean bound to XML as thirdPartyVendorInfo and read from JSON with unknown
 * properties ignored. All four fields start null and are set one by one through setters after the
 * no-argument constructor; nothing here checks or links them, so any of them may stay null.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A third party vendor application, its template family and the URL pattern of its content.
 */
@XmlRootElement (name="thirdPartyVendorInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class ThirdPartyVendorInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appName;
    private String family;
    private String contentUrlPattern;


    public ThirdPartyVendorInfo()
    {
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getFamily()
    {
        return family;
    }

    public void setFamily(String family)
    {
        this.family = family;
    }

    public String getContentUrlPattern()
    {
        return contentUrlPattern;
    }

    public void setContentUrlPattern(String contentUrlPattern)
    {
        this.contentUrlPattern = contentUrlPattern;
    }
}
