package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fss.aasp.api.enums.Accessibility;
import com.lanvalix.fss.aasp.api.enums.InstanceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Provide the information needed to register or unregister a developer product.
 *
 */
@XmlRootElement (name="registrationInfo")
@JsonIgnoreProperties (ignoreUnknown=true)
public class RegistrationInfo implements Serializable
{
    /**
     * Unique ID, used for Serializable class.
     */
    private static final long serialVersionUID = 1L;


    // No constructor sets the id, so it stays null until setId is called.
    private Long id;
    private String appId;
    private String appInstanceId;
    private String appName;
    private String appIconUrl;
    private String appLaunchUrl;
    private String template;    
    private InstanceType instanceType;
    private Accessibility  instanceVisibility;
    private Accessibility  serviceEndpointVisibility;
    private String serviceEndpointUrl; 
    // This is a primitive, so it starts as false and is never null in output.
    private boolean serviceEndpointVerified;
    private String  fscCustomerNumber;
    private String appPassword;
    private String signingSecret;
    private String consumerRedirectUrl;       // standard URL for partner provider
    private String providerVerificationUrl;   // standard URL for partner provider
    private Long parentId;
    // The list is created eagerly so addAttribute works on a new instance. After
    // setAttributes(null), addAttribute throws NullPointerException.
    private List<RegistrationAttribute> attributes = new ArrayList<RegistrationAttribute>();


    /**
     * Constructor, Unnecessary, but here for legibility.
     */
    public RegistrationInfo()
    {
    }

    /**
     * Constructor.
     *
     * @param template is the name of the service template.
     * @param appName is the name of the product.
     * @param appInstanceId is the instance identifier of the product.
     * @param serviceEndpointUrl is the base URL identifying the endpoint on the domain 
     *        of the provider, like https://provider.example/test1
     * @param consumerRedirectUrl is the full URL for consumer redirection in 
     *        partner provider cases.
     * @param providerVerficationUrl is the full URL for request verification in 
     *        partner provider cases.
     * @param fscCustomerNumber is the customer account number.
     */
    public RegistrationInfo(String template, String appName, String appInstanceId, 
                String serviceEndpointUrl, String consumerRedirectUrl, 
                String providerVerficationUrl, String fscCustomerNumber)
    {
        // Delegates with parentId set to null, meaning no parent registration.
        this(template, appName, appInstanceId, serviceEndpointUrl, consumerRedirectUrl, 
                providerVerficationUrl, fscCustomerNumber, null);
    }

    /**
     * Constructor.
     *
     * @param template is the name of the service template.
     * @param appName is the name of the product.
     * @param appInstanceId is the instance identifier of the product.
     * @param serviceEndpointUrl is the base URL identifying the endpoint on the domain 
     *        of the provider, like https://provider.example/test1
     * @param consumerRedirectUrl is the full URL for consumer redirection in 
     *        partner provider cases.
     * @param providerVerficationUrl is the full URL for request verification in 
     *        partner provider cases.
     * @param fscCustomerNumber is the customer account number.
     * @param parentId is the id of the parent registration, may be null.
     */
    public RegistrationInfo(String template, String appName, String appInstanceId, 
                String serviceEndpointUrl, String consumerRedirectUrl, 
                String providerVerficationUrl, String fscCustomerNumber, Long parentId)
    {
        // This constructor leaves appId, appIconUrl, appLaunchUrl, instanceType, both
        // visibilities, appPassword, signingSecret and id as null. serviceEndpointVerified starts
        // as false.
        this.template = template;
        this.appName = appName;
        this.appInstanceId = appInstanceId;
        this.serviceEndpointUrl = serviceEndpointUrl;
        this.consumerRedirectUrl = consumerRedirectUrl;
        this.providerVerificationUrl = providerVerficationUrl;
        this.fscCustomerNumber = fscCustomerNumber;
        this.parentId = parentId;
    }

    //----------------
    //
    // Public properties
    //
    //----------------


    /**
     * Get the unique application identifier.
     */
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
     * Get the application instance identifier.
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

    /**
     * Get the application name.
     */
    @XmlElement
    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * Get the application icon URL.
     */
    @XmlElement
    public String getAppIconUrl()
    {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl)
    {
        this.appIconUrl = appIconUrl;
    }

    /**
     * Get the application launch URL.
     */
    @XmlElement
    public String getAppLaunchUrl()
    {
        return appLaunchUrl;
    }

    public void setAppLaunchUrl(String appLaunchUrl)
    {
        this.appLaunchUrl = appLaunchUrl;
    }

    /**
     * Get the template name.
     */
    @XmlElement
    public String getTemplate()
    {
        return template;
    }

    public void setTemplate(String template)
    {
        this.template = template;
    }

    /**
     * Get the type of instance being registered.
     */
    @XmlElement
    public InstanceType getInstanceType()
    {
        return instanceType;
    }

    public void setInstanceType(InstanceType instanceType)
    {
        this.instanceType = instanceType;
    }

    /**
     * Get the accessibility for an instance of a developer product.
     */
    @XmlElement
    public Accessibility getInstanceVisibility()
    {
        return instanceVisibility;
    }

    public void setInstanceVisibility(Accessibility instanceVisibility)
    {
        this.instanceVisibility = instanceVisibility;
    }

    /**
     * Get the accessibility of the service endpoint.
     */
    @XmlElement
    public Accessibility getServiceEndpointVisibility()
    {
        return serviceEndpointVisibility;
    }

    public void setServiceEndpointVisibility(Accessibility serviceEndpointVisibility)
    {
        this.serviceEndpointVisibility = serviceEndpointVisibility;
    }

    /**
     * Get the service endpoint URL.
     */
    @XmlElement
    public String getServiceEndpointUrl()
    {
        return serviceEndpointUrl;
    }

    public void setServiceEndpointUrl(String serviceEndpointUrl)
    {
        this.serviceEndpointUrl = serviceEndpointUrl;
    }

    /**
     * Get the endpoint verification status.
     */
    @XmlElement
    public boolean isServiceEndpointVerified()
    {
        return serviceEndpointVerified;
    }

    /**
     * Set the endpoint verification status. 
     */
    public void setServiceEndpointVerified(boolean serviceEndpointVerified)
    {
        this.serviceEndpointVerified = serviceEndpointVerified;
    }

    /**
     * Get the customer number.
     */
    public String getFscCustomerNumber()
    {
        return fscCustomerNumber;
    }

    /**
     * Set the customer number.
     */
    public void setFscCustomerNumber(String fscCustomerNumber)
    {
        this.fscCustomerNumber = fscCustomerNumber;
    }

    /**
     * Get the application password.
     */
    @XmlElement
    public String getAppPassword()
    {
        return appPassword;
    }

    public void setAppPassword(String appPassword)
    {
        this.appPassword = appPassword;
    }

    
    /**
     * Get the consumer redirection URL, used in partner provider cases.
     */
    @XmlElement
    public String getConsumerRedirectUrl()
    {
        return consumerRedirectUrl;
    }

    public void setConsumerRedirectUrl(String consumerRedirectUrl)
    {
        this.consumerRedirectUrl = consumerRedirectUrl;
    }

    /**
     * Get the signing secret.
     */
    @XmlElement
    public String getSigningSecret()
    {
        return signingSecret;
    }

    public void setSigningSecret(String signingSecret)
    {
        this.signingSecret = signingSecret;
    }

    /**
     * Get the verification URL for consumer requests, used in partner provider cases.
     */
    @XmlElement
    public String getProviderVerificationUrl()
    {
        return providerVerificationUrl;
    }

    public void setProviderVerificationUrl(String providerVerificationUrl)
    {
        this.providerVerificationUrl = providerVerificationUrl;
    }

    /**
     * Add the specific attribute to the list held by the registration.
     */
    public void addAttribute(RegistrationAttribute attribute)
    {
        // The attribute is appended to the current list with no check, so duplicates and null
        // entries are kept.
        attributes.add(attribute);
    }

    /**
     * Get the parent registration id, which may be {@code null}.
     */
    public Long getParentId()
    {
        return parentId;
    }

    /**
     * Set the parent registration id.
     */
    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    /**
     * Get the registration id.
     */
    public Long getId()
    {
        return id;
    }

    /**
     * Set the registration id.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Get the list of registration attributes.
     */
    public List<RegistrationAttribute> getAttributes()
    {
        // Returns the live list, so changes made by callers alter this registration.
        return attributes;
    }
    

    /**
     * Set the list of registration attributes.
     *
     * @param attributes the list of registration attributes
     */
    public void setAttributes(List<RegistrationAttribute> attributes)
    {
        // The list is stored as given, and later addAttribute calls append to that same list.
        this.attributes = attributes;
    }
    
    /**
     * Return the info in a line-by-line format, for inspection and logging.
     */
    @Override
    public String toString()
    {
        // Only the ID, name, URLs and parent ID are written. The password, signing secret,
        // customer number, template and attributes are not included.
        final StringBuilder info = new StringBuilder();

        // Each value is written on its own line as "Label:value", and unset values print as
        // "null". For example, appId "a1" with no launch URL gives "App ID:a1\n" and "App Launch
        // URL:null\n".
        info.append("Registration info:\n")
            .append("App ID:")
            .append(getAppId())
            .append("\n")
            .append("App Name:")
            .append(getAppName())
            .append("\n")
            .append("App Launch URL:")
            .append(getAppLaunchUrl())
            .append("\n")
            .append("Service Endpoint URL:")
            .append(getServiceEndpointUrl())
            .append("\n")
            .append("Consumer Redirect URL:")
            .append(getConsumerRedirectUrl())
            .append("\n")
            .append("Provider Verification URL:")
            .append(getProviderVerificationUrl())
            .append("\n")
            .append("Parent ID:")
            .append(getParentId())
            .append("\n");

        return info.toString();
    }
}
