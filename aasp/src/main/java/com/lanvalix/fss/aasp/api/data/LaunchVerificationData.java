package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Used by the provider to store additional data needed for launch request
 * verification.
 */
@XmlRootElement (name="launchVerificationData")
@JsonIgnoreProperties (ignoreUnknown=true)
public class LaunchVerificationData implements Serializable
{
    /**
     * Unique ID, used for Serializable class.
     */
    private static final long serialVersionUID = 1L;

    
    // Neither constructor sets the method, so callers must call setMethod before
    // validateLaunchVerificationData, or validation reports "method".
    private String method;
    
    private String fullUrlQuery;

    // Not checked by validateLaunchVerificationData, so it may be null or empty on valid data.
    private String authorizationHeader;

    private List<NameValuePair> properties;

    
    /**
     * Constructor
     */
    public LaunchVerificationData()
    {
    }

    /**
     * Constructor.
     * @param fullUrlQuery representing the full URL query included in the launch request.
     * @param authorizationHeader associated with the request
     */
    public LaunchVerificationData(String fullUrlQuery, String authorizationHeader)
    {
        // Passing null leaves properties unset; getProperties creates the list on first access, so
        // callers of the getter never see null.
        this(fullUrlQuery, authorizationHeader, null);
    }

    /**
     * Constructor.
     * @param fullUrlQuery representing the full URL query included in the launch request.
     * @param authorizationHeader associated with the request
     * @param properties list of property name/value pairs
     */
    public LaunchVerificationData(String fullUrlQuery, String authorizationHeader, 
                                    List<NameValuePair> properties)
    {
        this.fullUrlQuery = fullUrlQuery;
        this.authorizationHeader = authorizationHeader;
        // The list is stored as given, not copied, so later changes by the caller show through
        // here, and addProperty appends to the caller's list.
        this.properties = properties;
    }


    /**
     * Get the HTTP method, for example GET, POST, PUT, or DELETE.
     */
    @XmlElement
    public String getMethod()
    {
        return method;
    }
    
    /**
     * Set the HTTP method, for example GET, POST, PUT, or DELETE.
     */
    public void setMethod(String method)
    {
        this.method = method;
    }

    /**
     * Get the string that represents the original URL query.
     */
    @XmlElement
    public String getFullUrlQuery()
    {
        return fullUrlQuery;
    }

    /**
     * Set the string that represents the original URL query.
     */
    public void setFullUrlQuery(String fullUrlQuery)
    {
        this.fullUrlQuery = fullUrlQuery;
    }


    /**
     * Get the authorization header associated with the original request line.
     */
    @XmlElement
    public String getAuthorizationHeader()
    {
        return authorizationHeader;
    }

    /**
     * Set the authorization header associated with the original request line.
     */
    public void setAuthorizationHeader(String authorizationHeader)
    {
        this.authorizationHeader = authorizationHeader;
    }
    
    /**
     * Add a property as a name/value pair.
     * 
     * @param name of the property
     * @param value of the property
     */
    public void addProperty(String name, String value)
    {
        getProperties().add(new NameValuePair(name, value));
    }

    /**
     * Get the property collection, creating an empty one if none is set.
     *
     * @return property collection, never null
     */
    @XmlElement
    public List<NameValuePair> getProperties()
    {
        // The list is created once and then kept, so addProperty always has a list to append to. A
        // getter call therefore changes the object's state.
        if (properties == null)
        {
            properties = new ArrayList<NameValuePair>();
        }
        
        return properties;
    }
    
    /**
     * Set the property collection
     */
    public void setProperties(List<NameValuePair> properties)
    {
        this.properties = properties;
    }

 
    /**
     * Validate the members of this class are appropriate to store and use
     * for verification of consumer request. The HTTP method and the full
     * URL query must not be empty.
     * @return a comma-separated list of empty properties, or null if all
     * required properties are non-empty
     */
    public String validateLaunchVerificationData()
    {
        StringBuilder sb = new StringBuilder();

        // An empty string counts as missing, the same as null. A whitespace-only value passes.
        if (getMethod() == null || getMethod().isEmpty())
        {
            sb.append("method");
        }

        if (getFullUrlQuery() == null || getFullUrlQuery().isEmpty())
        {
            // The separator is added only when "method" is already present. If both are empty, the
            // result is "method, fullUrlQuery".
            if (sb.length() != 0)
            {
                sb.append(", ");
            }
            sb.append("fullUrlQuery");
        }

        // Valid data gives null, not an empty string, so callers test the result for null.
        return sb.length() == 0
                ? null
                : sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("LaunchVerificationData[");
        sb.append("method:" + method);
        sb.append(" fullUrlQuery:" + fullUrlQuery);
        sb.append(" authorizationHeader:" + authorizationHeader);
        sb.append(" properties:");
        // Reads the field rather than getProperties, so printing never creates the list as a side
        // effect. An unset list prints as "<null>" and an empty list prints as "[]".
        if (properties == null)
        {
            sb.append("<null>");
        }
        else
        {
            sb.append("[");

            String prefix = "";
            for (NameValuePair nvp : properties)
            {
                // Pairs are separated by single spaces with no leading space. For example, a=1 and
                // b=2 print as "[a=1 b=2]".
                sb.append(prefix).append(nvp.getName()).append("=").append(nvp.getValue());
                prefix = " ";
            }
            sb.append("]");
        }
        sb.append("]");

        return sb.toString();
    }
}
