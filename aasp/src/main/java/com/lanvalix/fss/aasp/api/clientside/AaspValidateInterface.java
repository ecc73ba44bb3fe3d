/*
 * Declares a JAX-RS resource at /aasp/1/sso with one GET on /validate.
 */
package com.lanvalix.fss.aasp.api.clientside;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path(AaspValidateInterface.SERVICE_PATH)
public interface AaspValidateInterface {
    
    public static final String SERVICE_PATH = "/aasp/1/sso";
    
    @GET
    @Path("/validate")
    public Response validate(@QueryParam(value = "validationStatus") String validationId,
	    @QueryParam(value = "validationMessage") String validationMessage,
	    @QueryParam(value = "token") String aaspTicket);
    
}
