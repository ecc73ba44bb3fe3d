/*
 * Parties that can make a request; the constants carry no data or behavior.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum RequestingParty {
	UNKNOWN,
   THIRDPARTY,
   READER,
   AASP,
   AASP_SSO_DEMO,
   ASPEN,
   DAP,
   DESTINY,
   LANVALIX_SHELF_SITE,
   GENERIC,
   ROUTER,
   ROSTERING,
   TITLEWAVE,
   UNIVERSAL_DISCOVERY,
   LTI;
}
