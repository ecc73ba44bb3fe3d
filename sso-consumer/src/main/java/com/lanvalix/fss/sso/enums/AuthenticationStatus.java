/*
 * Ten authentication states, each carrying a fixed readable message that getMessage returns.
 */
package com.lanvalix.fss.sso.enums;

/** The state of a user's authentication. */
public enum AuthenticationStatus {
   AUTHENTICATED("The user is authenticated."),
   AUTHENTICATION_IN_PROGRESS("Authentication is in progress."),
   NOT_AUTHENTICATED_CANCELED("The user canceled the authentication."),
   NOT_AUTHENTICATED_CREDENTIALS("The user's credentials were not accepted."),
   NOT_AUTHENTICATED_ERROR("An error occurred during authentication."),
   NOT_AUTHENTICATED_EXPIRED("The authentication has expired."),
   NOT_AUTHENTICATED_LOGGED_OUT("The user has logged out."),
   NOT_AUTHENTICATED_MISSING("There is no authentication session."),
   NOT_SUPPORTED("The operation is not supported."),
   UNKNOWN("The authentication status is unknown.");

   private final String message;

   private AuthenticationStatus(String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   /** Returns the status with the given name (ignoring case), or UNKNOWN. */
   public static AuthenticationStatus findByName(String name) {
      // Linear scan in declaration order; equalsIgnoreCase is false for null, so a null name gives
      // UNKNOWN, while 'not_authenticated_expired' gives NOT_AUTHENTICATED_EXPIRED.
      for (AuthenticationStatus status : values()) {
         if (status.name().equalsIgnoreCase(name)) {
            return status;
         }
      }
      return UNKNOWN;
   }
}
