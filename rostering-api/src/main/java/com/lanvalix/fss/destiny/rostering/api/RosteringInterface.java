/*
 * Declares the JAX-RS contract for the rostering application service: register and unregister are
 * GET calls under /app/v1, each authenticated by an accessToken query parameter.
 */
package com.lanvalix.fss.destiny.rostering.api;

import com.lanvalix.fsc.ws.client.WebServiceException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * <p>The remote interface for rostering.</p>
 * 
 */
@Path(RosteringInterface.SERVICE_PATH)
public interface RosteringInterface {
  public static final String SERVICE_PATH = "/app/v1";
  public static final String PATH_REGISTER = "/register";
  public static final String PATH_UNREGISTER = "/unregister";

  /**
   * The destinyContext query parameter is bound to the destinyInstance argument; the reply is a
   * raw Response for the caller to interpret.
   */
  @GET
  @Path(RosteringInterface.PATH_REGISTER)
  Response register (@QueryParam("accessToken") String accessToken, @QueryParam("destinyContext") String destinyInstance)
    throws WebServiceException;

  @GET
  @Path(RosteringInterface.PATH_UNREGISTER)
  Response unregister (@QueryParam("accessToken") String accessToken)
    throws WebServiceException;

}
