/*
 * Declares GET /destiny/v1/sites/list, which takes a token query parameter and returns a
 * DestinySiteInfoVO as JSON or XML.
 */
package com.lanvalix.fss.aasp.api.clientside;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath(DestinyInterface.SERVICE_PATH)
public interface DestinyInterface {
    
    public static final String SERVICE_PATH = "/destiny/v1";
    
    @GET
    @Path("/sites/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public DestinySiteInfoVO getDestinySiteInfo(@QueryParam(value = "token") String token);
}
