package com.lanvalix.fss.aasp.mock.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Interface of the Mock AASP SSO Service.
 *
 */
@Path("/sso")
public interface MockAaspSsoServiceInterface {

	public static final String SERVICE_PATH = "/sso";
	
	/**
	 * RedeemToken Service
	 * @param appId (Query Param)
	 * @param appPassword (Query Param)
	 * @param ssoToken (Query Param "token")
	 * @return Returns an appropriate response given the provided information
	 */
	@GET
	@Path("/redeemTokenMock")
    @Produces({"application/json", "application/xml"})
    public Response redeemToken(@QueryParam("appId") String appId, @QueryParam("appPassword") String appPassword, @QueryParam("token") String ssoToken);
	
}
