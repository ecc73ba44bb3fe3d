/*
 * A serializable bean that carries one service endpoint's registration and status data back to its
 * developer. It is marshalled to XML under the root element serviceEndpointInfo, and unknown JSON
 * properties are ignored on read. Each field has a plain getter and setter with no validation and
 * no shared state, so setters may be called in any order. The only derived value is
 * getSsoAbilities, which reports NONE in place of a missing value.
 */
package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fss.aasp.api.enums.Accessibility;
import com.lanvalix.fss.aasp.api.enums.InstanceType;
import com.lanvalix.fss.aasp.api.enums.SsoCapabilities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Provide the information to be returned as a service endpoint to its developer.
 *
 */
@XmlRootElement (name="serviceEndpointInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class ServiceEndpointInfo implements Serializable
{
 	/**
	 * Unique ID, used for Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	
	private String appId;
	private String appInstanceId = null;
	private String appName;
	private String launchUrl; 
	private String template;
	private InstanceType instanceType;
	private String serviceEndpointUrl;
	private Accessibility  serviceEndpointVisibility;
	// Primitive flag that stays false until the setter is called, so an unpopulated instance reads
	// as unverified rather than unknown.
	private boolean serviceEndpointVerified;
	private String productVersion;
	private String productBuildVersion;
	// Like the other primitive booleans here, this reads as false until set, and there is no way
	// to tell "not set" from "false".
	private boolean unifiedLogin;
	private boolean ssoConfigured;
	// Stored exactly as given; null here means unset, and the getter turns that into the NONE
	// name.
	private  String ssoAbilities;
	private String customerNumber;


	@XmlElement
	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	/**
     * Get the identifier of this instance.
	 */
	@XmlElement
	public String getAppInstanceId()
	{
		return appInstanceId;
	}

	public void setAppInstanceId(String appInstanceId)
	{
		this.appInstanceId = appInstanceId;
	}

	@XmlElement
	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	@XmlElement
	public String getLaunchUrl()
	{
		return launchUrl;
	}

	public void setLaunchUrl(String launchUrl)
	{
		this.launchUrl = launchUrl;
	}

	@XmlElement
	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	@XmlElement
	public InstanceType getInstanceType()
	{
		return instanceType;
	}

	public void setInstanceType(InstanceType instanceType)
	{
		this.instanceType = instanceType;
	}

	@XmlElement
	public String getServiceEndpointUrl()
    {
        return serviceEndpointUrl;
    }

    public void setServiceEndpointUrl(String serviceEndpointUrl)
    {
        this.serviceEndpointUrl = serviceEndpointUrl;
    }
    
	@XmlElement
	public Accessibility getServiceEndpointVisibility()
    {
        return serviceEndpointVisibility;
    }

    public void setServiceEndpointVisibility(Accessibility serviceEndpointVisibility)
    {
        this.serviceEndpointVisibility = serviceEndpointVisibility;
    }

    @XmlElement
	public boolean isServiceEndpointVerified()
	{
		return serviceEndpointVerified;
	}
	
	public void setServiceEndpointVerified(boolean serviceEndpointVerified)
	{
		this.serviceEndpointVerified = serviceEndpointVerified;
	}

    @XmlElement
	public String getProductVersion()
    {
        return productVersion;
    }

    public void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }

    @XmlElement
    public boolean isSsoConfigured()
    {
        return ssoConfigured;
    }

    public void setSsoConfigured(boolean ssoConfigured)
    {
        this.ssoConfigured = ssoConfigured;
    }

    /**
     * Get the SSO abilities, defaulting to NONE when unset.
     */
    @XmlElement
    public String getSsoAbilities()
    {
        // Only null triggers the default: after setSsoAbilities(null) the getter returns "NONE",
        // the enum constant's name(). After setSsoAbilities("") it returns "" unchanged, so
        // callers that treat empty as absent must check for that themselves.
        return ssoAbilities == null
            ? SsoCapabilities.NONE.name()
            : ssoAbilities;
    }

    // Accepts null, so a caller cannot see through the getter whether NONE was set explicitly or
    // left unset.
    public void setSsoAbilities(String ssoAbilities)
    {
        this.ssoAbilities = ssoAbilities;
    }

    public String getProductBuildVersion()
    {
        return productBuildVersion;
    }

    public void setProductBuildVersion(String productBuildVersion)
    {
        this.productBuildVersion = productBuildVersion;
    }

    public boolean isUnifiedLogin()
    {
        return unifiedLogin;
    }

    public void setUnifiedLogin(boolean unifiedLogin)
    {
        this.unifiedLogin = unifiedLogin;
    }
    
    /**
	 * Get the customer number for the instance.
	 */
	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber)
	{
		this.customerNumber = customerNumber;
	}
}
