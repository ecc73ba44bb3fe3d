package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.DapUserVO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 *<p>
 *   This interface provides methods to enable clients authenticate without having a site identifier.
 *</p>
 *<p>
 *   It represents an overall AASP API service contract from the reader use-case point of view.
 *</p>
 *<p>
 *   This contract is fulfilled by the service provider and used by the consumer.
 *</p>
 */
@ClientPath(ReaderServiceInterface.SERVICE_PATH)
public interface ReaderServiceInterface
{
    /**
     * Client base path; readerAuthInfo resolves to /aasp/reader/v1/auth. Its query names are
     * camelCase literals ("appId", "userName"), not the OAuthConstants values such as "app_id".
     * siteId is null when omitted.
     */
    public static final String SERVICE_PATH = "/aasp/reader/v1";


    /**
     * Authentication for Smart Client Reader
     *
     * @param appId       appId of the calling application
     * @param siteId      (optional) site identifier
     * @param userName    principal name
     * @param password    password associated with principal name
     */
    @Path("/auth")
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    DapUserVO readerAuthInfo( @QueryParam("appId") String appId,
                              @QueryParam("siteId") String siteId,
                              @QueryParam("userName") String userName,
                              @QueryParam("password") String password )
    throws ServiceException;

}
