package com.lanvalix.fss.sso.consumer;

import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import javax.servlet.http.HttpServletRequest;

/** Implemented by the application to take part in LoginStrategy.authenticateToken. */
public interface AuthenticationListener {
   
   /** Called before the token is authenticated; token is "&lt;missing&gt;" when none was obtained. */
   void beforeAuthenticateToken(HttpServletRequest request, String token, PrincipalWithClaims principal);

   /**
    * Called once per non-null listener, after authenticateToken_impl, only when the resulting
    * status is AUTHENTICATED.
    */
   void onAuthenticationSuccess(HttpServletRequest request, PrincipalWithClaims principal);

   /**
    * Called for every other outcome, including the cases where the token was never authenticated.
    */
   void onAuthenticationFailure(HttpServletRequest request, AuthenticationStatus status);
}
