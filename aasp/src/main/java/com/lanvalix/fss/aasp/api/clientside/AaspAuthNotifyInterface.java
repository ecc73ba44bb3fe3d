/*
 * Declares a logout notification: a GET to /aasp/auth/notify/v1/logout with the token as a query
 * parameter, answered as XML or JSON.
 */
package com.lanvalix.fss.aasp.api.clientside;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ClientPath(AaspAuthNotifyInterface.SERVICE_PATH)
public interface AaspAuthNotifyInterface {
    
    public static final String SERVICE_PATH = "/aasp/auth/notify/v1";
    
    public static final String AASP_APPNOTIFY_LOGOUT_PATH = "/logout";
    
    @GET
    @Path(AASP_APPNOTIFY_LOGOUT_PATH)
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response serviceLogout(@QueryParam(value = "token") String token);
    
}
