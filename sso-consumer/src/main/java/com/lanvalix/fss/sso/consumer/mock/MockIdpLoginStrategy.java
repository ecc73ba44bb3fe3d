/*
 * Acts as a stand-alone identity provider driven entirely by the request. Both authenticate_impl
 * and logout_impl serve fixed HTML pages read from the classpath. isIdpResponse accepts every
 * request, and getToken returns a constant. authenticateToken_impl therefore builds the principal
 * from request parameters: a cancel or error flag, or up to twelve claimNName/claimNValue pairs.
 */
package com.lanvalix.fss.sso.consumer.mock;

import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class MockIdpLoginStrategy extends LoginStrategy {

 
    
    @Override
    public Response authenticate_impl(HttpServletRequest servletRequest, SsoParameter... extraParams) {
        
        String html = "";
        
        String fileName = "/mock/authenticateForm.html";
        try {
            html = this.readFile(fileName);
        }
        catch (IOException ex) {
            // If the page cannot be read, the response is a server error naming the resource path
            // instead of the page.
            return Response.serverError().entity("Unable to read file: " + fileName).build();
        }                
        
        return Response.ok(html).type(MediaType.TEXT_HTML_TYPE).build();
    }

    
    @Override
    public PrincipalWithClaims authenticateToken_impl(HttpServletRequest request, String token) {
        
        // See if requested to cancel or to return an error
        if (null != request.getParameter("cancel")) {
            return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_CANCELED);
        }
        if (null != request.getParameter("error")) {
            return new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);
        }

        // Claims are collected in slot order 1 to 12, and missing slots are skipped. For example,
        // if only claim2Name and claim5Name are sent, the list has two claims with slot 2 first.
        PrincipalWithClaims result = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED);
    
        List<Claim> claims = new ArrayList<Claim>();
        addIfPresent("claim1Name", "claim1Value", claims, request);
        addIfPresent("claim2Name", "claim2Value", claims, request);
        addIfPresent("claim3Name", "claim3Value", claims, request);
        addIfPresent("claim4Name", "claim4Value", claims, request);
        addIfPresent("claim5Name", "claim5Value", claims, request);
        addIfPresent("claim6Name", "claim6Value", claims, request);
        addIfPresent("claim7Name", "claim7Value", claims, request);
        addIfPresent("claim8Name", "claim8Value", claims, request);
        addIfPresent("claim9Name", "claim9Value", claims, request);
        addIfPresent("claim10Name", "claim10Value", claims, request);
        addIfPresent("claim11Name", "claim11Value", claims, request);
        addIfPresent("claim12Name", "claim12Value", claims, request);

        result.setClaims(claims);
        
        if (claims.size() > 0) {
            // The local identifier is the value of the first claim collected. It can be null when
            // that slot's value parameter was not sent, and it stays unset when there are no
            // claims.
            result.setLocalIdentifier(claims.get(0).getValue());
        }
        
        return result;
    }
    
    
    /**
     * A claim is added only when its name parameter is non-empty; the value is not checked and may
     * be null.
     */
    private void addIfPresent(String nameField, String valueField, List<Claim> claims, HttpServletRequest request) {
        String claimName = request.getParameter(nameField);
        if (null != claimName && !claimName.isEmpty()) {
            claims.add(new Claim(claimName, request.getParameter(valueField)));
        }
    }
    

    
    @Override
    public Response logout_impl(HttpServletRequest servletRequest, SsoParameter... extraParams) {
                
        String html = "";
        
        String fileName = "/mock/logoutPage.html";
        try {
            html = this.readFile(fileName);
        }
        catch (IOException ex) {
            return Response.serverError().entity("Unable to read file: " + fileName).build();
        }                
        
        return Response.ok(html).type(MediaType.TEXT_HTML_TYPE).build();
    }

    
    @Override
    public String getStrategyName() {
        return "mockIdp";
    }
    
    
    @Override
    public String getToken(HttpServletRequest request) throws SsoException {
        // The constant token is never inspected; authenticateToken_impl reads the request
        // parameters instead.
        return "MOCK-IDP-TOKEN";
    }
    
    
    @Override
    public boolean isDiscoveryRequest(HttpServletRequest request) {
        return false;
    }
    
    
    @Override
    public boolean isIdpResponse(HttpServletRequest request) {
        // Every request is treated as a provider response, so token authentication is attempted
        // regardless of its contents.
        return true;
    }
    
    
    @Override
    public boolean isLogoutReturn(HttpServletRequest request) {
        return false;
    }
    
    
    @Override
    public AuthenticationStatus pingAuthenticationStatus(HttpServletRequest request) {
        // Status probing is not supported here, and callers get an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    
    
    private String readFile(String fileName) throws IOException {

        // The leading slash makes the path absolute from the classpath root, not relative to this
        // class's package.
        InputStream in = this.getClass().getResourceAsStream(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String nextLine = null;

        StringBuilder builder = new StringBuilder();
        // Each line is re-terminated with "\n", so the original line endings are normalised and
        // the result always ends with a newline when non-empty. InputStreamReader without a
        // charset uses the platform default encoding.
        while (null != (nextLine = reader.readLine())) {
            builder.append(nextLine);
            builder.append("\n");
        }
        
       reader.close();
       
       return builder.toString();
    }

    
}
