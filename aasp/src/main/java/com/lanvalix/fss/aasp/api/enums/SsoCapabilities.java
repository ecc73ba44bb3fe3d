/*
 * Named SSO capability levels; plain constants with no fields or methods.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum SsoCapabilities {
	NONE,
	FORCEDAUTH_WITH_QUIETMODE,
	QUIETMODE_ONLY,
	FORCEDAUTH_ONLY;
}
