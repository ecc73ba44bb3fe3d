/*
 * Extends the service operations with the browser-facing endpoints the AASP host serves:
 * authenticate, user authentication, IdP validation and logout, and LTI launch. Its appId, params,
 * token and relayState query names are the ones AaspLoginStrategy writes into its login and logout
 * redirects.
 */
package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fss.sso.consumer.SsoParameter;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Interface definition for AaspServiceImplementation.  Insures that both the sso consumer and the application that
 * hosts this interface and its service methods maintain the integrity of the method signature and service
 * specification.
 *
 *
 */
public interface AaspSsoWebServiceInterface extends AaspSsoServiceInterface {

    public static final String AUTHENTICATE_PATH = "/authenticate";
    public static final String AUTHENTICATE_USER_PATH = "/authenticateUser";
    /**
     * JAX-RS path template whose regex also allows nothing, so /idpValidate gives an empty
     * qualifier and /idpValidate/saml gives "/saml", leading slash included.
     */
    public static final String IDP_VALIDATE_OPTIONAL_QUALIFIER = "{optionalQualifier : (/.*)?}";
    public static final String IDP_VALIDATE_PATH = "/idpValidate";
    /**
     * The consumerKey path segment is bound to ltiValidate's argument.
     */
    public static final String LTI_VALIDATE_PATH = "/lti/{consumerKey}";
    public static final String IDP_LOGOUT_PATH = "/idpLogout";
    public static final String LOGOUT_PATH = "/logout";

    public static final String PARAM_APP_ID = "appId";

    /**
     * Each params value is turned into an SsoParameter through its String constructor, so
     * "quietMode~true" gives name quietMode and value true, and "quietMode" alone gives an empty
     * value.
     */
    @GET
    @Path(AUTHENTICATE_PATH)
    Response authenticate(@QueryParam(PARAM_APP_ID) String appId, @QueryParam("params") SsoParameter... params);

    @GET
    @Path(AUTHENTICATE_USER_PATH)
    Response authenticateUser(@QueryParam(PARAM_APP_ID) String appId,
                              @QueryParam("configurationName") String configurationName,
                              @QueryParam("relayState") String relayState,
                              @QueryParam("quietMode") String quietMode);

    /**
     * Answers both GET and POST, so the IdP may return by redirect or by form post.
     */
    @GET
    @POST
    @Path(IDP_VALIDATE_PATH + IDP_VALIDATE_OPTIONAL_QUALIFIER)
    Response idpValidate( @PathParam("optionalQualifier") String optionalQualifier );

    @GET
    @POST
    @Path(IDP_LOGOUT_PATH)
    Response idpLogout();

    @POST
    @Path(LTI_VALIDATE_PATH)
    Response ltiValidate(@PathParam("consumerKey") String consumerKey);

    @GET
    @POST
    @Path(LOGOUT_PATH)
    Response logout(@QueryParam(PARAM_APP_ID) String appId, @QueryParam("token") String token, @QueryParam("relayState") String relayState);
}
