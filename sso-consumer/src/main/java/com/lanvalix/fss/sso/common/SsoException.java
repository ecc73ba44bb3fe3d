package com.lanvalix.fss.sso.common;

/** Failure of an SSO step; the status is the HTTP status it stands for. */
public class SsoException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * The HTTP status this failure maps to, for example 400 when no token is available in
    * LoginStrategy.authenticateToken.
    */
   private final int status;

   public SsoException(int status, String message) {
      super(message);
      this.status = status;
   }

   public int getStatus() {
      return status;
   }
}
