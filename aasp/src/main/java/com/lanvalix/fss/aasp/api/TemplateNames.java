/*
 * Defines string names for templates: one per requesting party, plus third-party names and
 * versioned variants.
 */
package com.lanvalix.fss.aasp.api;

import com.lanvalix.fss.aasp.api.enums.RequestingParty;

public class TemplateNames {
    
    /**
     * Taken from RequestingParty constant names through name(), so AASP is "AASP", and renaming an
     * enum constant changes the string held here.
     */
    public static final String AASP = RequestingParty.AASP.name();
    public static final String AASP_SSO_DEMO = RequestingParty.AASP_SSO_DEMO.name();
    public static final String ASPEN = RequestingParty.ASPEN.name();
    public static final String DAP = RequestingParty.DAP.name();
    public static final String DESTINY = RequestingParty.DESTINY.name();

    public static final String LANVALIX_SHELF_SITE = RequestingParty.LANVALIX_SHELF_SITE.name();

    public static final String GENERIC = RequestingParty.GENERIC.name();
    public static final String ROUTER = RequestingParty.ROUTER.name();
    public static final String ROSTERING = RequestingParty.ROSTERING.name();
    public static final String TITLEWAVE = RequestingParty.TITLEWAVE.name();

    public static final String UNIVERSAL_DISCOVERY = RequestingParty.UNIVERSAL_DISCOVERY.name();

    /**
     * Third-party names are plain literals with no RequestingParty counterpart in this class.
     */
    public static final String THIRDPARTY_OVERDRIVE = "OVERDRIVE";
    public static final String THIRDPARTY_MACKIN = "MACKIN";
    public static final String THIRDPARTY_BIBLIONASIUM = "BIBLIONASIUM";
    public static final String THIRDPARTY_BAKERTAYLOR = "BAKERTAYLOR";

    /**
     * Versioned names join a party name and a version with a hyphen, such as DESTINY_12_5 =
     * "DESTINY-12.5"; COMMUNITY carries no version.
     */
    public static final String AASP_1_0 = "AASP-1.0";
    public static final String AASP_SSO_DEMO_1_0 = "AASP_SSO_DEMO-1.0";
    public static final String ASPEN_1_0 = "ASPEN-1.0";
    public static final String COMMUNITY = "COMMUNITY";
    public static final String DAP_1_0 = "DAP-1.0";
    public static final String DESTINY_1_0 = "DESTINY-1.0";
    public static final String DESTINY_11_5 = "DESTINY-11.5";
    public static final String DESTINY_12_0 = "DESTINY-12.0";
    public static final String DESTINY_12_5 = "DESTINY-12.5";
    public static final String LANVALIX_SHELF_SITE_1_0 = "LANVALIX_SHELF_SITE-1.0";
    public static final String ROUTER_1_0 = "ROUTER-1.0";
    public static final String ROSTERING_1_0 = "ROSTERING-1.0";
    public static final String UNIVERSAL_DISCOVERY_1_0 = "UNIVERSAL_DISCOVERY-1.0";
    
    
        
}
