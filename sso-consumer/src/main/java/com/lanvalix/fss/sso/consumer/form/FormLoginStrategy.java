/*
 * Implements form-based login: authenticate_impl redirects the browser to the configured login
 * page, and passes the return URL both as a query parameter and as a session attribute.
 * isIdpResponse recognises the posted form, and getToken turns its username and password into a
 * single token. authenticateToken_impl ignores that token. It reports whatever principal
 * AuthenticationManager already holds for the request, and otherwise returns a not-authenticated
 * one. Logout redirects only when a return URL is passed in, and all URLs come from the form.url.*
 * consumer properties.
 */
package com.lanvalix.fss.sso.consumer.form;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.common.URLUTF8Encoder;
import com.lanvalix.fss.sso.consumer.AuthenticationManager;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.Message;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormLoginStrategy  extends LoginStrategy {

    private Logger logger = LoggerFactory.getLogger(FormLoginStrategy.class);
    
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_RETURN_TO = "returnToUrl";
    /**
     * Session key under which authenticate_impl stores the return URL; the stored value is null
     * when no return URL was given or configured.
     */
    public static final String SESSION_ORIGINAL_URL = "formLoginStrategy.original_url";
    
    @Override
    public Response authenticate_impl(HttpServletRequest servletRequest, SsoParameter... extraParams) {
        
        String returnTo = null;
        
        // Use override returnTo or default unless no returnTo
        SsoParameter returnToParam = SsoParameter.findParameter(PARAM_RETURN_TO, extraParams);
        // An explicit returnToUrl parameter overrides the form.url.returnTo property; either
        // source may still leave returnTo null.
        if (returnToParam == null) {
            returnTo = getReturnToUrl();
        } else {
            returnTo = returnToParam.getValue();
        }

        // A null returnTo gives an empty suffix, so the login URL is used unchanged; otherwise the
        // suffix is "?returnToUrl=" plus the encoded URL.
        String redirectParam = ((returnTo == null) ? "" : "?" + PARAM_RETURN_TO + "=" + URLUTF8Encoder.encode(returnTo));
        
        Response response = null;
        try {
            // getSession(true) creates a session if none exists, and the attribute is set before
            // the URI is parsed, so it is stored even when the redirect fails.
            servletRequest.getSession(true).setAttribute(SESSION_ORIGINAL_URL, returnTo);
            response = Response.temporaryRedirect(new URI(getLoginUrl() + redirectParam)).build();
        } catch (URISyntaxException ex) {
            // On a malformed login URL the error is only logged and the method returns null
            // instead of a redirect.
            logger.error(Message.format("LoginStrategy.error_invalid_uri", redirectParam), ex);
        }
        return response;
    }
    
    
    @Override
    public PrincipalWithClaims authenticateToken_impl(HttpServletRequest servletRequest, String token) {
        // The token argument is not used; the result depends only on the principal already
        // attached to this request.
        PrincipalWithClaims principal = AuthenticationManager.getPrincipal(servletRequest);
        // A missing principal, or one with any status other than AUTHENTICATED, is replaced by
        // NOT_AUTHENTICATED_CREDENTIALS with an empty claim list.
        if (principal == null || !AuthenticationStatus.AUTHENTICATED.equals(principal.getStatus())){
             List<Claim> noClaims = new ArrayList<Claim>();
            principal = new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, noClaims, ClaimType.FSS_IDENTIFIER_LOCAL.getUri());
        }
        return principal; 
    }

    
    @Override
    public Response logout_impl(HttpServletRequest servletRequest, SsoParameter... extraParams) {
        
        String returnTo = null;
        
        // Redirect only when a returnTo parameter is given
        SsoParameter returnToParam = SsoParameter.findParameter(PARAM_RETURN_TO, extraParams);
        if (returnToParam != null) {
            returnTo = returnToParam.getValue();
        }
        
        // Without a returnToUrl parameter this returns null, so no logout response is produced.
        return returnTo==null ? null : buildRedirect( returnTo);
    }

    
    @Override
    public String getStrategyName() {
        return "form";
    }
    
    
    @Override
    public String getToken(HttpServletRequest request) throws SsoException {
       
        String username = request.getParameter(PARAM_USERNAME);
        String password = request.getParameter(PARAM_PASSWORD);
        // Only absent parameters are rejected with a 400; empty strings pass through.
        if(username == null || password == null){
          throw new SsoException(HttpServletResponse.SC_BAD_REQUEST,Message.format("Form.error_params", PARAM_USERNAME, PARAM_PASSWORD));
        }
        // For example, username "user1" and password "pw" give the token "user1:pw".
        return username + ":" + password;
    }
    
    
    @Override
    public boolean isDiscoveryRequest(HttpServletRequest request) {
        return false;
    }
    
    
    @Override
    public boolean isIdpResponse(HttpServletRequest request) {
        // Only a POST carrying both fields counts; a GET with the same parameters does not.
        return "POST".equals(request.getMethod()) && (request.getParameter(PARAM_USERNAME) != null && request.getParameter(PARAM_PASSWORD) != null); 
    }
    
    
    @Override
    public boolean isLogoutReturn(HttpServletRequest request) {
       
        return false;
    }
    
    
    @Override
    public AuthenticationStatus pingAuthenticationStatus(HttpServletRequest request) {
        
        return  AuthenticationStatus.NOT_SUPPORTED;
    }

    
    public String getLoginUrl() {
        return getConsumerProperty("form.url.login");
    }

    
    public String getLogoutUrl() {
        return getConsumerProperty("form.url.logout");
    }
    
    
    public String getReturnToUrl() {
        return getConsumerProperty("form.url.returnTo");
    }

}
