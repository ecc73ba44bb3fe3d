/*
 * Declares the client-side JAX-RS contract for fetching members from /roster/app/v1/members,
 * authenticated by an accessToken query parameter, with the list produced as JSON or XML.
 */
package com.lanvalix.fss.destiny.rostering.api.clientside;

import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fss.destiny.rostering.api.data.DestinyMember;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path(DestinyRosteringInterface.SERVICE_PATH)
public interface DestinyRosteringInterface {

  public static final String SERVICE_PATH = "/roster/app/v1";

  public static final String PATH_MEMBERS = "/members";

  @GET
  @Path(PATH_MEMBERS)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  List<DestinyMember> getMembers (@QueryParam("accessToken") String accessToken)
    throws WebServiceException;
}
