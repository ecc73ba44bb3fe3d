package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Provide the information to be returned as a list of scopes available to developer
 * products.
 *
 */
@XmlRootElement (name="scopeInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class ScopeInfo implements Serializable
{
	/**
	 * Unique ID, used for Serializable class.
	 */
	private static final long serialVersionUID = 1L;

	
	// With the no-argument constructor these fields default to 0 and false. A scope read without
	// them is therefore ordinal 0 and not optional.
	private int ordinal;
	private boolean optional;
	private String conciseName;
    private String friendlyName;
	

    /**
     * Constructor, Unnecessary, but here for legibility.
     */
	public ScopeInfo()
	{
	}
	
    /**
     * Constructor.
     * 
     * @param ordinal value
     * @param optional flag
     * @param conciseName of the scope
     * @param friendlyName of the scope
     */
	public ScopeInfo(int ordinal, boolean optional, String conciseName, String friendlyName)
	{
		this.ordinal = ordinal;
		this.optional = optional;
		this.conciseName = conciseName;
		this.friendlyName = friendlyName;
	}

	/**
     * Get the ordinal position of the scope.
	 */
	@XmlElement
	public int getOrdinal()
	{
		return ordinal;
	}

	// The ordinal is stored unchecked, so negative values and duplicates across scopes are
	// accepted.
	public void setOrdinal(int ordinal)
	{
		this.ordinal = ordinal;
	}

	// Because of the "is" prefix on a boolean, the bean property is named "optional".
	@XmlElement
	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	/**
	 * Get the concise scope name.
	 */
	@XmlElement
	public String getConciseName()
	{
		return conciseName;
	}

	public void setConciseName(String conciseName)
	{
		this.conciseName = conciseName;
	}

	/**
	 * Get the display name. This is the human readable name of the scope.
	 */
	@XmlElement
	public String getFriendlyName()
	{
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}
}
