/*
 * Lists authentication modes and defines one string constant beside them.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum ApplicationAuthMode {
	UNKNOWN,
	LOCAL_ONLY,
	SSO_ONLY,
	MIXED_MODE;
	
	public final static String  APPLICATION_AUTH_MODE = "APPLICATION.AUTH.MODE";
}
