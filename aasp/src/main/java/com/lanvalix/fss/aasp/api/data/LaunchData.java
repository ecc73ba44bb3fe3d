/*
 * Carries what is needed to launch an app against a provider: consumer and provider ids, an app
 * password, the provider endpoint URL, the HTTP method and a list of name/value properties.
 * Callers fill it through the constructors or setters, may add properties one at a time, then call
 * validateLaunchData to learn which required fields are missing. toString prints the contents with
 * the password masked.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Container for launchin'a App
 * 
 *
 */
@XmlRootElement(name="launchData")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LaunchData implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";
    private String consumerId;
    private String appPassword;
    private String providerId;
    private String providerEndpointUrl;
    /**
     * POST until setHttpMethod changes it; only the two constants are defined, but any string is
     * accepted.
     */
    private String httpMethod = HTTP_METHOD_POST; //Default to Post
    private List<NameValuePair> properties; // they can shove whatever HTTP style properties on here
    
    public LaunchData() {
    }
    
    /** Public constructor */
    public LaunchData(String consumerId, String appPassword, String providerId, String providerEndpointUrl) {
        // Delegates with null properties; the list is then created on first use by getProperties.
        this(consumerId, appPassword, providerId, providerEndpointUrl, null);
    }

    /** Public constructor */
    public LaunchData(String consumerId, String appPassword, String providerId, String providerEndpointUrl, List<NameValuePair> properties) {
        this.consumerId = consumerId;
        this.appPassword = appPassword;
        this.providerId = providerId;
        this.providerEndpointUrl = providerEndpointUrl;
        this.properties = properties;
    }
    
    @XmlElement
    public String getConsumerId() {
        return consumerId;
    }
    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    @XmlElement
    public String getAppPassword() {
        return appPassword;
    }
    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    @XmlElement
    public String getProviderId() {
        return providerId;
    }
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    @XmlElement
    public String getProviderEndpointUrl() {
        return providerEndpointUrl;
    }
    public void setProviderEndpointUrl(String providerEndpointUrl) {
        this.providerEndpointUrl = providerEndpointUrl;
    }
    
/*
 * Safe default for new field add as long as not deserializing over remote api without this field (would fail null check)
 * Otherwise we get empty field even though default set here; API code does not support defaulting 
 */
    public String getHttpMethod() {
        return httpMethod;
    }
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }
    
    public void addProperty(String name, String value) {
        // Goes through getProperties rather than the field, so adding to an object whose list is
        // still null creates the list first instead of throwing.
        getProperties().add(new NameValuePair(name, value));
    }

    @XmlElement
    public List<NameValuePair> getProperties() {
        // Any caller of this getter, serialization included, gets an empty list rather than null,
        // and the object keeps that list afterward.
        if (properties == null) {
            properties = new ArrayList<NameValuePair>();
        }
        return properties;
    }
    
    public void setProperties(List<NameValuePair> properties) {
        this.properties = properties;
    }
    
    /**
     * Ensure all the required fields are set.
     * @return Either 'null' or a String that is a comma delmeted sequence of the missing fields.
     */
    public String validateLaunchData() {
        // Checks the four required fields in a fixed order and joins the names of those that are
        // null or empty with ", ". With consumerId and providerId unset it returns "consumerId,
        // providerId"; with all four set the builder stays empty and it returns null. httpMethod
        // and properties are not checked, and a whitespace-only value passes because isEmpty only
        // tests for length zero.
        StringBuilder sb = new StringBuilder();
        if (getConsumerId() == null || getConsumerId().isEmpty()) {
            sb.append("consumerId");
        }
        if (getAppPassword() == null || getAppPassword().isEmpty()) {
            // The separator goes in only when a name is already present, so the result never
            // starts with a comma.
            if (sb.length() != 0) { sb.append(", "); }
            sb.append("appPassword");
        }
        if (getProviderId() == null || getProviderId().isEmpty()) {
            if (sb.length() != 0) { sb.append(", "); }
            sb.append("providerId");
        }
        if (getProviderEndpointUrl() == null || getProviderEndpointUrl().isEmpty()) {
            if (sb.length() != 0) { sb.append(", "); }
            sb.append("providerEndpointUrl");
        }
        return (sb.length() == 0) ? null : sb.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LaunchData[");
        sb.append("consumerId:" + this.consumerId);
        // The password's value is never printed; a fixed mask appears whatever it holds.
        sb.append(" appPassword: **********");
        sb.append(" providerId:" + this.providerId);
        sb.append(" providerEndpointUrl:" + this.providerEndpointUrl);
        sb.append(" properties:");
        // Reads the field directly instead of calling getProperties, so printing does not create a
        // list, and an unset list shows as <null>.
        if (this.properties == null) { sb.append("<null>"); }
        else {
            sb.append("[");
            String prefix = "";
            for (NameValuePair nvp: this.properties) {
                sb.append(prefix).append(nvp.getName()).append("=").append(nvp.getValue());
                // The prefix is empty for the first pair and a space afterward, so pairs are
                // separated with no leading space.
                prefix = " ";
            }
            sb.append("]");
        }
        sb.append("]");
    
        return sb.toString();
    }

}
