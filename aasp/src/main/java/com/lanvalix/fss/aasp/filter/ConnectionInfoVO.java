package com.lanvalix.fss.aasp.filter;

/**
 * AASP connection information for the AaspReflectorFilter: the application id and the AASP LTI endpoint,
 * a URL template in which ${CONSUMER_ID} and ${APP_ID} are replaced.
 */
public class ConnectionInfoVO {

	/**
	 * Both values may be null. A null endpoint makes the filter answer with status 500.
	 */
	private final String appId;
	private final String aaspLtiEndpoint;

	public ConnectionInfoVO(final String appId, final String aaspLtiEndpoint) {
		this.appId = appId;
		this.aaspLtiEndpoint = aaspLtiEndpoint;
	}

	public String getAppId() {
		return appId;
	}

	public String getAaspLtiEndpoint() {
		return aaspLtiEndpoint;
	}
}
