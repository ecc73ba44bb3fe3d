package com.lanvalix.fss.aasp.mock.data;

/**
 * A user's grant of a consumer for a provider. The token first is an auth code and
 * becomes a refresh token after the first exchange.
 */
public class MockPrincipalGrant {

	private long id;
	private String refreshToken;

	public MockPrincipalGrant(long id, String refreshToken) {
		this.id = id;
		this.refreshToken = refreshToken;
	}

	public long getId() {
		return id;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * This replaces the auth code with the refresh token after the first exchange. The id is fixed
	 * at construction.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
