/*
 * Declares callbacks under /aasp/1/callback: a HEAD on /ping returns a status with no body, and a
 * DELETE on /app/registration takes a token query parameter.
 */
package com.lanvalix.fss.aasp.api.clientside;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DELETE;
import javax.ws.rs.HEAD;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ClientPath(AaspCallbackInterface.SERVICE_PATH)
public interface AaspCallbackInterface {
    
    public static final String SERVICE_PATH = "/aasp/1/callback";
    
    /**
     * Declared for users of this interface; neither this header name nor SCOPE is referenced by
     * the methods here.
     */
    public static final String HEADER_APPLICATION_PIN = "APPLICATION_PIN";
    
    public static final String SCOPE = "callback";
    
    @HEAD
    @Path("/ping")
    public Response checkAccess();
    
    @DELETE
    @Path("/app/registration")
    public void refreshRegistration(@QueryParam(value = "token") String token);
    
}
