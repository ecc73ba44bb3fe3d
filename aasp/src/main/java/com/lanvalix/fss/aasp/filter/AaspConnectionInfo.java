package com.lanvalix.fss.aasp.filter;

import javax.servlet.http.HttpServletRequest;

/**
 * Simple interface to allow a consumer to give LTI information to the Aasp filter
 */
public interface AaspConnectionInfo {

	/**
	 * Obtains AASP connection information using the provided HttpServletRequest object
	 */
	ConnectionInfoVO getAaspConnectionInfo(final HttpServletRequest incomingRequest);
}
