package com.lanvalix.fss.aasp.api.data;

/**
 * Valid states for an AASP managed job
 * 
 *
 */
public enum JobStatus {
    /** The job id was not recognized */
    NOT_FOUND,
    /**
     * Declaration order fixes ordinal() and compareTo(), so reordering these constants changes
     * both.
     */
    ACCEPTED, PENDING, RUNNING, SUCCESS, FAILED, ERROR,
    ;
}

// EOF
