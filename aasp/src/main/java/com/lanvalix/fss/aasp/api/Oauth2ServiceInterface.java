package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientCache;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.aasp.api.data.TokenInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 *<p>
 *   This interface provides methods to work with access/bearer tokens.
 *</p>
 *<p>
 *   It represents an overall AASP api service contract from the access/bearer tokens point of view.
 *</p>
 *<p>
 *   This contract is used by both the service provider and by the consumer.
 *</p>
 */
@ClientPath(Oauth2ServiceInterface.SERVICE_PATH)
public interface Oauth2ServiceInterface
{
    public static final String SERVICE_PATH = "/oauth/2";


    /**
     * Create a new access token.
     *
     * @param grantType
     * @param providerId
     * @param appId
     * @param appPassword
     * @param consumerRedirctUrl
     * @param code
     * @param username
     * @param password
     * @return token info
     */
    @POST
    @Path("/provider/{provider_id}/token")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @ClientCache(maxSize=5000)
    TokenInfo createAccessToken( @QueryParam(OAuthConstants.GRANT_TYPE) String grantType,
                                 @PathParam("provider_id") String providerId,
                                 @QueryParam(OAuthConstants.APP_ID) String appId,
                                 @QueryParam(OAuthConstants.APP_PASSWORD) String appPassword,
                                 @QueryParam(OAuthConstants.CONSUMER_REDIRECT_URL) String consumerRedirctUrl,
                                 @QueryParam(OAuthConstants.CODE) String code,
                                 @QueryParam(OAuthConstants.USERNAME) String username,
                                 @QueryParam(OAuthConstants.PASSWORD) String password )
    throws ServiceException;


    /**
     * Retrieve the state of an existing access token.
     *
     * @param registrationAppId
     * @param appSpecificToken
     * @return
     * @throws ServiceException
     */
    @GET
    @Path("/token/{app_id}/{token}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @ClientCache(maxSize=5000)
    TokenState getAccessTokenState( @PathParam("app_id") String registrationAppId,
                                    @PathParam("token") String appSpecificToken )
    throws ServiceException;


    @POST
    @Path("/bearertoken")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    TokenInfo createBearerToken( @QueryParam(OAuthConstants.APP_ID) String appId,
                                 @QueryParam(OAuthConstants.APP_PASSWORD) String appPassword,
                                 @QueryParam(OAuthConstants.PRINCIPAL) String userName,
                                 @QueryParam(OAuthConstants.SCOPE) String providerId,
                                 @QueryParam(OAuthConstants.EXPIRE_SECONDS) int expireSeconds,
                                 @QueryParam(OAuthConstants.ONE_TIME_USE) boolean oneTimeUse )
    throws ServiceException;


    /**
     * Check the state of the bearer token
     *
     * @param parentAppId
     * @param parentAppPassword
     * @param bearerToken
     * @param matchAllAttribsCsv
     * @param matchAnyAttribsCsv
     * @param matchNoneAttribs
     * @return
     * @throws ServiceException
     */
    @GET
    @Path("/bearertoken/{token}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    TokenState getBearerTokenState( @QueryParam(OAuthConstants.APP_ID) String parentAppId,
                                    @QueryParam(OAuthConstants.APP_PASSWORD) String parentAppPassword,
                                    @PathParam(OAuthConstants.BEARER_TOKEN) String bearerToken,
                                    @QueryParam(OAuthConstants.MATCH_ALL) String matchAllAttribsCsv,
                                    @QueryParam(OAuthConstants.MATCH_ANY) String matchAnyAttribsCsv,
                                    @QueryParam(OAuthConstants.MATCH_NONE) String matchNoneAttribs )
    throws ServiceException;

}
