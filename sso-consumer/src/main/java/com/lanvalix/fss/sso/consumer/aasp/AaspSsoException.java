package com.lanvalix.fss.sso.consumer.aasp;

/** An error answered by the AASP SSO service, with its HTTP status. */
public class AaspSsoException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the HTTP status when the mapper turns this exception into a response.
     */
    private final int status;

    public AaspSsoException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
