package com.lanvalix.fss.aasp.mock.services;

import com.lanvalix.fss.aasp.api.clientside.AaspCallbackInterface;

import javax.ws.rs.core.Response;

/**
 * Test double for the application side. It returns whatever checkAccess response a test scripted
 * and records the last registration token it was handed.
 */
public class MockApplicationCallback implements AaspCallbackInterface {
	
	private String pin;
	private String refreshRegistrationToken;
	private boolean throwExceptionOnRefreshRegistration;
	
	private Response.ResponseBuilder checkAccessResponse;
	private RuntimeException checkAccessException;
	
	public MockApplicationCallback() {
		this.refreshRegistrationToken = null;
		this.throwExceptionOnRefreshRegistration = false;
	}

	@Override
	public Response checkAccess() {

		// A scripted exception takes precedence over a scripted response. Only the builder
		// overload of mockCheckAccess clears it.
		if(checkAccessException != null) {
			throw checkAccessException;
		}
		if(checkAccessResponse == null) {
			// A test that never scripted a response gets a 500 rather than a null.
			return Response.status(500).entity("checkAccessResponse not set by test").build();
		}
		if(pin != null) {
			// The PIN header is added only when a PIN was scripted.
			checkAccessResponse.header(HEADER_APPLICATION_PIN, pin);
		}
		return checkAccessResponse.build();
	}

	@Override
	public void refreshRegistration(String registrationToken) {
		// The token is recorded before the optional throw, so tests can check the argument on the
		// failing path too.
		this.refreshRegistrationToken = registrationToken;
		
		if(this.throwExceptionOnRefreshRegistration) {
			throw new IllegalStateException("Exception thrown during refreshRegistration");
		}
	}
	
	// Allows a test case to mock/specify the behavior of the checkAccess method
	public void mockCheckAccess(RuntimeException exception) {
		// This leaves any scripted response and PIN in place, to be used again once the exception
		// is cleared.
		this.checkAccessException = exception;
	}
	
	// Allows a test case to mock/specify the behavior of the checkAccess method
	public void mockCheckAccess(Response.ResponseBuilder response, String thePin) {
		this.checkAccessException = null;
		this.checkAccessResponse = response;
		this.pin = thePin;
	}

	// Allows a test case to verify if and with which token refreshRegistration was last called.
	public String getRefreshRegistrationToken() {
		return this.refreshRegistrationToken;
	}
	
	// Allows a test method to test situations where an exception is thrown during the refresh callback processing.
	public void setThrowExceptionOnRefreshRegistration(boolean throwException) {
		this.throwExceptionOnRefreshRegistration = throwException;
	}

}
