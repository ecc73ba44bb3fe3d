/*
 * Pairs the registrations that succeeded with those that failed, serialized to XML under the root
 * name childRegistrationResult, while Jackson ignores unknown JSON fields when reading it.
 */
package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Container for the successful and failed results of submissions to the register interface
 * 
 *
 */
@XmlRootElement(name="childRegistrationResult")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BulkRegistrationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both lists are null after the no-argument constructor until they are set, so readers must
     * check for null before iterating.
     */
    private List<RegistrationInfo> successfulRegistrations;
    private List<RegistrationError> failedRegistrations;

    public BulkRegistrationResult() {
    }

    public BulkRegistrationResult(List<RegistrationInfo> successfulRegistrations, List<RegistrationError> failedRegistrations) {
        // The lists are kept by reference, not copied, so later changes the caller makes to them
        // show up in this result.
        this.successfulRegistrations = successfulRegistrations;
        this.failedRegistrations = failedRegistrations;
    }
    
    public List<RegistrationInfo> getSuccessfulRegistrations() {
        return successfulRegistrations;
    }

    public void setSuccessfulRegistrations(List<RegistrationInfo> successfulRegistrations) {
        this.successfulRegistrations = successfulRegistrations;
    }

    public List<RegistrationError> getFailedRegistrations() {
        return failedRegistrations;
    }

    public void setFailedRegistrations(List<RegistrationError> failedRegistrations) {
        this.failedRegistrations = failedRegistrations;
    }
}
