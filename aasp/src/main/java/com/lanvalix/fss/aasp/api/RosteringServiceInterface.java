/*
 * Declares one remote GET call, /roster/v1/sync, that passes app credentials, a member, a status
 * and a registered flag as query parameters and returns the raw Response.
 */
package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ClientPath(RosteringServiceInterface.SERVICE_PATH)
public interface RosteringServiceInterface
{
    public static final String SERVICE_PATH = "/roster/v1";


    /**
     * The full path is SERVICE_PATH plus this segment; registered binds to a primitive boolean, so
     * an absent parameter arrives as false.
     */
    @Path("/sync")
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    Response syncRosteringAssignment( @QueryParam("appId") String appId,
                                      @QueryParam("appPassword") String appPassword,
                                      @QueryParam("member") String member,
                                      @QueryParam("status") String status,
                                      @QueryParam("registered") boolean registered )
    throws ServiceException;

}
