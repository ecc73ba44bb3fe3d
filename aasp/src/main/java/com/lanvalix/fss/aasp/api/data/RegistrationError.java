package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Encapsulate an error in a collection of registrations.
 *
 */
@XmlRootElement (name="registrationError")
@JsonIgnoreProperties (ignoreUnknown=true)
public class RegistrationError implements Serializable
{
    /**
     * Unique ID, used for Serializable class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The various reasons registration might fail.
     */
    public enum Reason 
    {
        /**
         * The constants are written and read by name in XML and JSON, so renaming one changes the
         * serialized form.
         */
        UNKNOWN,
        TEMPLATE_NOT_FOUND,
        MALFORMED_URL,
        SITE_NAME_EMPTY
    }


    // The whole failed registration is held, so serializing the error also writes all of that
    // registration's fields.
    private RegistrationInfo failedRegistration;
    private Reason reason;


    /**
     * Constructor
     */
    public RegistrationError()
    {
    }

    /**
     * Constructor.
     * 
     * @param failedRegistration being in error
     * @param reason for the failure
     */
    public RegistrationError(RegistrationInfo failedRegistration, Reason reason)
    {
        this.failedRegistration = failedRegistration;
        // Neither argument is checked, and either may be null.
        this.reason = reason;
    }


    /**
     * Get the registration that failed.
     */
    public RegistrationInfo getFailedRegistration()
    {
        return failedRegistration;
    }

    /**
     * Set the registration that failed.
     */
    public void setFailedRegistration(RegistrationInfo failedRegistration)
    {
        this.failedRegistration = failedRegistration;
    }

    /**
     * Get the reason for failure.
     */
    public Reason getReason()
    {
        return reason;
    }

    /**
     * Set the reason for the failure.
     */
    public void setReason(Reason reason)
    {
        this.reason = reason;
    }
}
