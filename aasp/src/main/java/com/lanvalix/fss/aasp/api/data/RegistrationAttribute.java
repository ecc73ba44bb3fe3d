/*
 * A serializable name and value of a registration, bound to XML as registrationAttribute and read
 * from JSON with unknown properties ignored. It has only the no-argument constructor, so both
 * fields start null and are filled through the setters.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A named value held by a registration (names as in DomainRegistrationAttributes).
 */
@XmlRootElement (name="registrationAttribute")
@JsonIgnoreProperties (ignoreUnknown=true)
public class RegistrationAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;


    public RegistrationAttribute()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
