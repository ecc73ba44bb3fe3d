package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Interface definition for AaspServiceImplementation.  The recommended method for using jax-rs rest service
 * with a version 2.x implementation of the client proxy is to create an interface containing an annotated method
 * for each discrete service operation.  It will be the responsibility of the remote application to implement a
 * java proxy class which implements this interface generating the remote service URL using the application parameters
 * provided.  This pattern allows client applications to remain completely decoupled from the client specific implementation
 * details.  AAsp web services provide a bridge between AAsp and FSS SAASAM which allows other web applications and
 * services to consume AAsp and/or SAASAM services and/or provide impleentation specific services.
 *
 */
@ClientPath("/sso")
public interface AaspSsoServiceInterface {

    public static final String SERVICE_PATH = "/sso";

    public static final String REDEEMTOKEN_PATH = "/redeemToken";

    public static final String STRATEGIES_PATH = "/getStrategies";

    public static final String PING_STATUS_PATH = "/pingStatus";

    public static final String METADATA_PATH = "metadata/{ssoAppNbr}";

    /**
     * App credentials and token are sent as query parameters of a GET, so these parameter names
     * are part of the remote contract.
     */
    @GET
    @Path(REDEEMTOKEN_PATH)
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    PrincipalWithClaims redeemToken(@QueryParam("appId") String appId,
                                    @QueryParam("appPassword") String appPassword,
                                    @QueryParam("token") String token) throws AaspSsoException;

    @GET
    @Path(STRATEGIES_PATH)
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    String[] getAvailableStrategies( @QueryParam("appId") String appId,
                                     @QueryParam("appPassword") String appPassword) throws AaspSsoException;

    /**
     * Takes only the token, without app credentials.
     */
    @GET
    @Path(PING_STATUS_PATH)
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    AuthenticationStatus pingAuthenticationStatus(@QueryParam("token") String token)  throws AaspSsoException;

    /**
     * Offers only XML, unlike the other operations.
     */
    @GET
    @Path(METADATA_PATH)
    @Produces(MediaType.APPLICATION_XML)
    String getMetadata(@PathParam("ssoAppNbr") String ssoAppNbr) throws AaspSsoException;
}
