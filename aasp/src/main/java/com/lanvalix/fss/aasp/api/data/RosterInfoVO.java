package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Encapsulate the roster information for a single instance of a service
 * endpoint.
 *
 */
@XmlRootElement (name="rosterInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class RosterInfoVO implements Serializable
{
 	/**
	 * Unique ID, used for Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	
	// No constructor is declared, so the implicit no-argument one leaves both fields null. JAXB
	// and Jackson both rely on that constructor to create instances.
	private String appId;
	private String rosterName;


	/**
	 * Get the unique application identifier.
	 */
	public String getAppId()
	{
		return appId;
	}

	/**
	 * Set the unique application identifier.
	 */
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	/**
	 * Get the roster name.
	 */
	public String getRosterName()
	{
		return rosterName;
	}
	
	/**
	 * Set the roster name.
	 */
	public void setRosterName(String rosterName)
	{
		this.rosterName = rosterName;
	}

}
