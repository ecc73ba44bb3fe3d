/*
 * Picker actions as plain constants with no fields or methods.
 */
package com.lanvalix.fss.aasp.api.enums;

public enum AaspPickerActions {
	NONE,
	SKIPPED,
	EXIT,
	GUEST,
	PUBLICDEVICE,
	PRIVATEDEVICE;
}
