package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Result from verification of data for a consumer request.
 */
@XmlRootElement (name="launchVerificationData")
@JsonIgnoreProperties (ignoreUnknown=true)
public class LaunchVerificationResult implements Serializable
{
    /**
     * Unique ID, used for Serializable class.
     */
    private static final long serialVersionUID = 1L;

    // With no @XmlElement annotations, JAXB binds these fields through the public getter/setter
    // pairs, following its default access type.
    private String consumerId;
    private String consumerTemplateFamily;
    private String consumerTemplateVersion;
    private String productVersion;


    /**
     * Constructor, Unnecessary, but here for legibility.
     */
    public LaunchVerificationResult()
    {
    }

    /**
     * Constructor.
     * 
     * @param consumerId of the consumer
     * @param consumerTemplateFamily of the consumer template
     * @param consumerTemplateVersion of the consumer template
     */
    public LaunchVerificationResult(String consumerId, String consumerTemplateFamily, String consumerTemplateVersion)
    {
        // When this constructor is used, productVersion starts as null.
        this(consumerId, consumerTemplateFamily, consumerTemplateVersion, null);
    }

    /**
     * Constructor.
     * 
     * @param consumerId of the consumer
     * @param consumerTemplateFamily of the consumer template
     * @param consumerTemplateVersion of the consumer template
     * @param productVersion of the service endpoint
     */
    public LaunchVerificationResult(String consumerId, String consumerTemplateFamily, 
                    String consumerTemplateVersion, String productVersion)
    {
        // Values are stored without checks, and any of them may be null.
        this.consumerId = consumerId;
        this.consumerTemplateFamily = consumerTemplateFamily;
        this.consumerTemplateVersion = consumerTemplateVersion;
        this.productVersion = productVersion;
    }


    /**
     * Get the unique identifier of the consumer.
     */
    public String getConsumerId()
    {
        return consumerId;
    }

    /**
     * Set the unique identifier of the consumer.
     */
    public void setConsumerId(String consumerId)
    {
        this.consumerId = consumerId;
    }

    /**
     * Get the consumer template family. This is the base name and should NOT include the version number.
     */
    public String getConsumerTemplateFamily()
    {
        return consumerTemplateFamily;
    }

    /**
     * Set the consumer template family. This is the base name and should NOT include the version number.
     */
    public void setConsumerTemplateFamily(String consumerTemplate)
    {
        // The value is stored unchanged, so a version suffix in it is not stripped here.
        this.consumerTemplateFamily = consumerTemplate;
    }

    /**
     * Get the consumer template version.
     */
    public String getConsumerTemplateVersion()
    {
        return consumerTemplateVersion;
    }

    /**
     * Set the consumer template version.
     */
    public void setConsumerTemplateVersion(String consumerTemplateVersion)
    {
        this.consumerTemplateVersion = consumerTemplateVersion;
    }

    /**
     * Get the service endpoint version.
     */
    public String getProductVersion()
    {
        return productVersion;
    }

    /**
     * Set the service endpoint version. 
     */
    public void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }
}
