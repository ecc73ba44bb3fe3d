/*
 * A serializable name and value, bound to XML as nameValuePair and read from JSON with unknown
 * properties ignored. The no-argument constructor and setters let the binders fill an empty
 * instance, and the two-argument constructor builds a pair in one step.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One HTTP style parameter; a name may occur more than once in a list.
 */
@XmlRootElement (name="nameValuePair")
@JsonIgnoreProperties (ignoreUnknown=true)
public class NameValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;


    public NameValuePair()
    {
    }

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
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
