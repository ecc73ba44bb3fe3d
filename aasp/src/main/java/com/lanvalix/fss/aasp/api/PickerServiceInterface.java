package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.AaspConfigVO;
import com.lanvalix.fss.aasp.api.data.LocationListVO;
import com.lanvalix.fss.aasp.api.data.SiteInfoVO;
import com.lanvalix.fss.aasp.api.data.SiteViewVO;
import com.lanvalix.fss.aasp.api.data.TypedId;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 *<p>
 *   This interface provides methods to enable clients interact with AASP provider for a picker case.
 *</p>
 *<p>
 *   It represents an overall AASP api service contract from the picker use-case point of view.
 *</p>
 *<p>
 *   This contract is fulfilled by the service provider and used by the consumer.
 *</p>
 */
@ClientPath(PickerServiceInterface.SERVICE_PATH)
public interface PickerServiceInterface
{
    public static final String SERVICE_PATH = "/aasp/pick/v1";


    /**
     * Retrieves a list of locations returned from a service client configured for retrieving these location.
     *
     * @return location list
     */
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/locations")
    @GET
    LocationListVO  aaspPickGetLocationList()
    throws ServiceException;


    /**
     * JAX-RS has to build a TypedId from the path segment, so TypedId needs a String constructor,
     * a static valueOf or fromString, or a registered ParamConverter.
     */
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Path("/sites/{id}")
    @GET
    SiteInfoVO retrieveSiteInfo( @PathParam("id") TypedId id )
    throws ServiceException;


    /**
     * subCheck is a query parameter and is null when the caller omits it.
     */
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Path("/sites/{siteId}/details")
    @GET
    SiteViewVO retrieveSiteDetails( @PathParam("siteId") String siteId,
                                    @QueryParam("subCheck") String subCheck )
    throws ServiceException;


    /**
     * Returns a raw Response, so the implementation chooses the status, headers and body instead
     * of a mapped value object.
     */
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/sites/{siteId}/launch")
    @POST
    Response launchToSite( @PathParam("siteId") String siteId )
    throws ServiceException;


    /**
     * Offers JSON only, unlike the site endpoints, which also produce XML.
     */
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/config")
    @GET
    AaspConfigVO getConfig()
    throws ServiceException;

}
