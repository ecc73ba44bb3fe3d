/*
 * Reports the API version through GET /aasp/version; API_VERSION holds 1.
 */
package com.lanvalix.fss.aasp.api.clientside;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("/aasp")
public interface AaspVersionInterface {
    
    public static final int API_VERSION = 1;
    
    @GET
    @Path("/version")
    public Integer getApiVersion();
    
}
