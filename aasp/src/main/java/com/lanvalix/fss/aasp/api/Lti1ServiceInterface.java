package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.LaunchData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *<p>
 *   This interface provides methods to build and verify LTI 1 launches signed for a provider.
 *</p>
 */
@ClientPath(Lti1ServiceInterface.SERVICE_PATH)
public interface Lti1ServiceInterface
{
    /**
     * Relative client path for this interface; the provider endpoints sit beneath it, for example
     * /lti/1/provider/{provider_id}/verify.
     */
    public static final String SERVICE_PATH = "/lti/1";


    /**
     * Builds the OAuth-signed, self-posting HTML launch form for the given provider.
     */
    @POST
    @Path("/provider/{provider_id}/wrapper")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.TEXT_HTML})
    Response buildLtiWrapper( @PathParam("provider_id") String providerId,
                              LaunchData launchData )
    throws ServiceException;


    /**
     * Verifies the OAuth signature of a launch received by the given provider.
     */
    @POST
    @Path("/provider/{provider_id}/verify")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    LaunchVerificationResult verifyLtiWrapper( @PathParam("provider_id") String providerId,
                                               LaunchVerificationData launchVerificationData )
    throws ServiceException;

}
