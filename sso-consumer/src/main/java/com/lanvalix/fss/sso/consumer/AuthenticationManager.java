/*
 * Reads and writes two session attributes, the principal and the originally requested URL, each
 * through request.getSession(), which under the servlet API creates a session when none exists.
 * Callers share this state only through the session, so every request of one session sees the
 * principal most recently set.
 */
package com.lanvalix.fss.sso.consumer;

import javax.servlet.http.HttpServletRequest;

/** Keeps the current principal and the originally requested URL in the user's session. */
public class AuthenticationManager {
   
   static final String SESSION_PRINCIPAL = "authenticationManager.principal";
   static final String SESSION_REQUESTED_URL = "authenticationManager.originallyRequestedUrl";

   public static PrincipalWithClaims getPrincipal(HttpServletRequest request) {
      // Gives null when no principal is stored; a value of another type under this key makes the
      // cast throw.
      return (PrincipalWithClaims)request.getSession().getAttribute(SESSION_PRINCIPAL);
   }

   public static void setPrincipal(HttpServletRequest request, PrincipalWithClaims principal) {
      request.getSession().setAttribute(SESSION_PRINCIPAL, principal);
   }

   public static void removePrincipal(HttpServletRequest request) {
      request.getSession().removeAttribute(SESSION_PRINCIPAL);
   }

   public static boolean haveOriginallyRequestedUrl(HttpServletRequest request) {
      return request.getSession().getAttribute(SESSION_REQUESTED_URL) != null;
   }

   public static void setOriginallyRequestedUrl(HttpServletRequest request, String url) {
      request.getSession().setAttribute(SESSION_REQUESTED_URL, url);
   }
}
