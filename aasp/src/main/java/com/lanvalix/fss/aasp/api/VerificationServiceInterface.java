/*
 * Declares the JAX-RS contract for verification, rooted at SERVICE_PATH through ClientPath. It has
 * one POST and two GET routes under /verify, all declared to produce JSON.
 */
package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.AASPVerificationVO;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ClientPath(VerificationServiceInterface.SERVICE_PATH)
public interface VerificationServiceInterface {
    
    public static final String SERVICE_PATH = "/aasp/verify/v1";
    
    @POST
    @Path("/verify")
    @Produces(MediaType.APPLICATION_JSON)
    Response aaspVerification() throws ServiceException;
    
    /**
     * Shares the /verify path with the POST, so JAX-RS picks between them by HTTP method; action
     * and emailAddress come from the query, as in /verify?action=x&emailAddress=y.
     */
    @GET
    @Path("/verify")
    @Produces(MediaType.APPLICATION_JSON)
    AASPVerificationVO verification(@QueryParam(value = "action") String action,
            @QueryParam(value = "emailAddress") String emailAddress) throws ServiceException;
    
    /**
     * Both values come from path segments, so /verify/abc/def binds appId to abc and signingSecret
     * to def; this route returns a raw Response rather than a value object.
     */
    @GET
    @Path("/verify/{appId}/{signingSecret}")
    @Produces(MediaType.APPLICATION_JSON)
    Response aaspVerificationLinkLandingPoint(@PathParam(value = "appId") String appId,
            @PathParam(value = "signingSecret") String signingSecret) throws ServiceException;
    
}
