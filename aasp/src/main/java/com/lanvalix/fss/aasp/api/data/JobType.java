package com.lanvalix.fss.aasp.api.data;

/**
 * Identifiers for valid managed job types. Note that not all job types are run on all servers,
 * they are only run on specific named servers.
 * 
 *
 */
public enum JobType {
    // sanity check job, just prints out a message to log file. no harm no foul.
    TEST,
    
    // this disables a bunch of stuff on destiny side
    DESTINY_SCRAPER,
    
    // this is the "one off" import from aspen
    ORACLE_DIGESTER,

    /**
     * name() and valueOf() use these exact identifiers, so renaming a constant changes its text
     * form.
     */
    AASP_CLEANUP,
    
    SSO_TOKEN_REAPER,

    AASP_SHELF_SITEID_MANAGER,

    /** cleans up old domain registrations. */
    DOMAIN_REG_REAPER,
    
    DOMAIN_VER_REAPER,
    
    /** This will roundtrip to the domain server on all registered domain names, and nuke entries that are exceeding expiration days;
     * this will only happen on LLE and PROD instances.
     * */
    REQUEST_REGISTRATION_REFRESH,
    
    /** update OAuth token table deleting expired tokens as well as write credentials for 3rd Party SOAP clients 
     * into the Destiny.destiny_auth table*/
    OAUTH_TOKEN_REAPER,
    
    /**
     * The lone semicolon closes the list. A new type can be appended after the last comma without
     * touching any other line.
     */
    ;
}

// EOF
