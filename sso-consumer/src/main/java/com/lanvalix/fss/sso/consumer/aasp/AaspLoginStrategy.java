/*
 * Runs a service-provider-initiated login against an AASP server whose host, port, root path, app
 * id, password and login and logout paths all come from consumer properties. setConfiguration
 * fills the client configuration for the aasp.scope scope, the same scope getInterface hands to
 * ClientFactory when it builds the web service client. authenticate_impl redirects the browser to
 * the AASP login URL. When the browser comes back, isIdpResponse spots the validationStatus
 * parameter and authenticateToken_impl redeems the token through the service client, keeping it in
 * the session under SESSION_SSO_TOKEN. logout_impl and pingAuthenticationStatus both start from
 * that session token.
 */
package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.Message;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.SsoParameter;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AaspLoginStrategy extends LoginStrategy {

    private static final Logger logger = LoggerFactory.getLogger(AaspLoginStrategy.class);
    /**
     * Static, so one client is shared by every instance; the first getInterface call fixes it for
     * all later calls whatever their scope, until setMockInterface replaces it.
     */
    private static AaspSsoServiceInterface aaspInterface = null;

    // POST
    public static final String PARAM_APPID = "appId";
    public static final String PARAM_LOGOUTGLOBALLY = "logoutGlobally";
    /**
     * Repeated once per SsoParameter in the login redirect, each value in the name~value form from
     * SsoParameter.toString, e.g. params=quietMode~true.
     */
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_RETURNTO_URL = "returnToUrl";

    // ReturnTo
    public static final String PARAM_TOKEN = "token";
    /**
     * isIdpResponse and isLogoutReturn key on this parameter, and authenticateToken_impl maps its
     * value to an AuthenticationStatus.
     */
    public static final String PARAM_STATUS = "validationStatus";
    public static final String PARAM_MESSAGE = "validationMessage";

    public static final String PARAM_SIGNATURE = "signature";
    public static final String PARAM_NONCE = "nonce";
    public static final String PARAM_EXPIRY = "expiry";
    /**
     * Carries the caller's APP_RELAYSTATE value onto the logout URL.
     */
    public static final String PARAM_RELAYSTATE = "relayState";

    // Local Session Data
    public static final String SESSION_SSO_TOKEN = "aasp.ssoToken";

    /**
     * Builds the client on first use and reuses it afterwards, unless setMockInterface has already
     * put one in place.
     */
    private AaspSsoServiceInterface getInterface() {
        if ( aaspInterface == null ) {
            aaspInterface = ClientFactory.getInterface(getScope(), AaspSsoServiceInterface.class);
        }
        return aaspInterface;
    }

    /**
     * Returns the previous client, possibly null, so a test can put it back; setting null makes
     * the next getInterface call build a fresh client.
     */
    public static AaspSsoServiceInterface setMockInterface( AaspSsoServiceInterface mock ) {
        AaspSsoServiceInterface original = aaspInterface;
        aaspInterface = mock;
        return original;
    }

    @Override
    public void setConfiguration(ConsumerConfiguration config) {
        super.setConfiguration(config);
        // initialize client configuration when config is available (pre authN)

        // Create the client configuration, and provide it as the base for the framework
        int port = 443;
        try {
            // A missing or non-numeric aasp.server.port makes parseInt throw (null included),
            // which leaves the default 443; "8443" gives 8443.
            port = Integer.parseInt(getAaspPort());
        } catch (Exception e) {
            // keep the default port
        }

        // The object returned for the scope is changed in place; nothing is passed back to the
        // factory.
        ClientConfiguration aaspCfg = ClientFactory.getConfiguration(getScope());
        ApplicationIdentity identity = new ApplicationIdentity("aaspLoginStrategy", "1.0", "en");
        aaspCfg.setAppIdentity(identity);
        aaspCfg.setHost(getAaspHost());
        aaspCfg.setPort(port);
        aaspCfg.setRootPath(getAaspRootPath());
        aaspCfg.setSSLMode(getSslMode());
    }

    /**
     * Since we are SP Initiated for AASP the login interface is a GET to the interface URL.
     */
    @Override
    public Response authenticate_impl( HttpServletRequest request, SsoParameter... parameters ) {

        // An explicit null varargs array becomes empty so the loop below cannot throw.
        if ( null == parameters ) {
            parameters = new SsoParameter[0];
        }

        try {
            URIBuilder loginUri = new URIBuilder( getLoginUrl() );
            loginUri.addParameter( PARAM_APPID, getAppId() );
            // Parameters with a null name or value are dropped; the rest go out in the order
            // given.
            for ( SsoParameter param : parameters ) {
                    if ( null != param &&
                            null != param.getName() &&
                            null != param.getValue() ) {
                        loginUri.addParameter(PARAM_PARAMS, param.toString() );
                }
            }
            // if configured add an error URL to the parameters
            if (getErrorUrl() != null && !getErrorUrl().isEmpty()) {
                // Appended after the caller's parameters, so a caller that also passed errorUrl
                // sends two entries.
                SsoParameter errorUrl = new SsoParameter( SsoParameter.ERROR_URL, getErrorUrl() );
                loginUri.addParameter(PARAM_PARAMS, errorUrl.toString() );
            }
            return buildRedirect( loginUri.build().toString() );
        } catch (Exception ex) {
            // A malformed login URL, e.g. from a missing host property, is logged and the method
            // returns null instead of a redirect.
            logger.error( Message.format("LoginStrategy.error_invalid_uri", getLoginUrl()), ex );
        }

        return null;
    }

    @Override
    public PrincipalWithClaims authenticateToken_impl(HttpServletRequest request, String token) {

        // Stays the result for a null request, for any status other than success, and whenever
        // redeeming throws.
        PrincipalWithClaims result = new PrincipalWithClaims(AuthenticationStatus.NOT_AUTHENTICATED_ERROR);

        if ( request == null ) {
            return result;
        }
        // if status is set to an error we don't attempt to redeem.
        String status = request.getParameter( PARAM_STATUS );

        // Only the exact text AUTHENTICATED goes on to redemption; any other value, or none,
        // returns early.
        AuthenticationStatus authStatus = AuthenticationStatus.findByName( status );

        // if AASP did not report success, return an unauthenticated principal object with the message set.
        if ( !AuthenticationStatus.AUTHENTICATED.name().equals( status ) ) {

            // if the token return was an error set the message to the appropriate error message text
            if ( !AuthenticationStatus.UNKNOWN.equals( authStatus ) ) {
                // A recognised non-success status is copied with its message; UNKNOWN keeps the
                // default NOT_AUTHENTICATED_ERROR.
                result.setStatus( authStatus );
                result.setStatusMessage( authStatus.getMessage() );
            }

            return result;
        }

        // an authenticated status implies that AASP has issued a token and we should redeem it.
        try {
            // If this throws, result is never reassigned, so the caller gets the
            // NOT_AUTHENTICATED_ERROR principal from the start of the method.
            result = redeemToken( getAppId(), getAppPassword(), token );
            result.setStrategy("aasp");

            // if authentication was successful keep the token in the session
            if ( AuthenticationStatus.AUTHENTICATED.equals( result.getStatus() ) ) {
                // Only a successfully redeemed token is stored; getSession() creates a session if
                // none exists.
                request.getSession().setAttribute(SESSION_SSO_TOKEN, token);
            }
        } catch ( Exception e ) {
            logger.error("Error returned from Call to AASP RedeemToken", e);
        }

        return result;
    }

    @Override
    public Response logout_impl(HttpServletRequest request, SsoParameter... parameters ) {
        Response result = null;
        String token = null;
        if ( request != null ) {
            // Read before the removal below, so the logout URL can still carry it while the local
            // session forgets it either way.
            token = getTokenFromSession( request );
            // invalidate the local token for logout
            request.getSession().removeAttribute( SESSION_SSO_TOKEN );
            // Placeholder that the error log shows when there is no token or the URI fails before
            // it is built.
            String uri = "(no token)";
            if ( null != token ) {
                try {
                    URIBuilder logoutUri = new URIBuilder( getLogoutUrl() );
                    logoutUri.addParameter( PARAM_APPID, getAppId() );
                    logoutUri.addParameter( PARAM_TOKEN, token );

                    // Name match ignores case; a null parameters array simply yields no relay
                    // state.
                    SsoParameter relayState = SsoParameter.findParameter( SsoParameter.APP_RELAYSTATE, parameters );
                    // append the relay state
                    if ( relayState != null ) {
                        logoutUri.addParameter( PARAM_RELAYSTATE, relayState.getValue() );
                    }
                    uri = logoutUri.build().toString();
                    result = buildRedirect( uri );
                } catch (Exception ex) {
                    logger.error( Message.format("LoginStrategy.error_invalid_uri", uri) );
                }
            } else {
                logger.error( Message.format("LoginStrategy.error_invalid_uri", uri) );
            }
        }
        // Null when the request is null, when no token was stored, or when the logout URI could
        // not be built.
        return result;
    }

    @Override
    public String getStrategyName() {
        return "aasp";
    }

    @Override
    public String getToken(HttpServletRequest request) throws SsoException {
        // A missing token parameter gives an empty string, never null.
        String token = request.getParameter(PARAM_TOKEN);
        return (token == null) ? "" : token;
    }

    @Override
    public boolean isDiscoveryRequest( HttpServletRequest request ) {
        return false;
    }

    @Override
    public boolean isIdpResponse( HttpServletRequest request ) {
        // Any GET carrying validationStatus counts, whatever its value, so a logout return also
        // satisfies this check.
        return "GET".equals(request.getMethod()) && request.getParameter(PARAM_STATUS) != null;
    }

    @Override
    public boolean isLogoutReturn(HttpServletRequest request) {
        // Compares the status text ignoring case, unlike the exact match used in
        // authenticateToken_impl.
        return "GET".equals(request.getMethod())
            && AuthenticationStatus.NOT_AUTHENTICATED_LOGGED_OUT.name().equalsIgnoreCase(request.getParameter(PARAM_STATUS));
    }

    @Override
    public String getTokenFromSession(HttpServletRequest request) {
        // Null when no token was stored; getSession() creates a session if none exists.
        return (String)request.getSession().getAttribute(SESSION_SSO_TOKEN);
    }

    public List<String> getAvailableStrategies() {
        try {
            // A service error gives an empty list, with the stack trace printed to standard error.
            return Arrays.asList(getStrategiesFromService(getAppId(), getAppPassword()));
        } catch (AaspSsoException e) {
            // log the error
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public AuthenticationStatus pingAuthenticationStatus(HttpServletRequest request) {
        AuthenticationStatus status = null;

        try
        {
            // The session token may be null, and it is passed to the service as it is; any
            // AaspSsoException becomes NOT_AUTHENTICATED_ERROR and leaves the session as it was.
            status = getAuthenticationStatusFromService(request);
        }
        catch( AaspSsoException e)
        {
            // apparently also don't invalidate session here
            status = AuthenticationStatus.NOT_AUTHENTICATED_ERROR;
        }

        return status;
    }

    /**
     * delegate authenticateStatus
     * @param request
     * @return
     */
    protected AuthenticationStatus getAuthenticationStatusFromService(HttpServletRequest request) throws AaspSsoException {
        return getInterface().pingAuthenticationStatus(getTokenFromSession(request));
    }

    /**
     * delegate the Call so tests aren't dependent on webservice availability.
     * @param appId
     * @param password
     * @param token
     * @return
     */
    protected PrincipalWithClaims redeemToken(String appId, String password, String token) throws AaspSsoException {
        return getInterface().redeemToken(appId, password, token);
    }

    /**
     * delegate the Call so tests aren't dependent on webservice availability.
     * @param appId
     * @param password
     * @return
     */
    protected String[] getStrategiesFromService( String appId, String password) throws AaspSsoException {
        return getInterface().getAvailableStrategies(appId, password);
    }

    /*
     * Helpers.
     */
    private String buildAaspUrl(String appendThisPath) {
        StringBuilder sb = new StringBuilder("https://");

        sb.append(getAaspHost());
        sb.append(":");
        sb.append(getAaspPort());
        sb.append(getAaspRootPath());
        sb.append(appendThisPath);

        return sb.toString();
    }

    private String getAaspHost() {
        return getConsumerProperty("aasp.server.host");
    }

    private String getAaspPort() {
        return getConsumerProperty("aasp.server.port");
    }

    private String getAaspRootPath() {
        return getConsumerProperty("aasp.server.path.root");
    }

    private String getAppId() {
        return getConsumerProperty("aasp.app.id");
    }

    private String getAppPassword() {
        return getConsumerProperty("aasp.app.password");
    }

    private String getErrorUrl() {
        return getConsumerProperty("aasp.app.errorUrl");
    }

    private String getLoginUrl() {
        return buildAaspUrl(getConsumerProperty("aasp.server.path.login"));
    }

    private String getLogoutUrl() {
        return buildAaspUrl(getConsumerProperty("aasp.server.path.logout"));
    }

    private String getScope() {
        return getConsumerProperty("aasp.scope");
    }

    private SSLMode getSslMode() {
        String mode = getConsumerProperty("aasp.ssl.mode");
        // A missing property means STRICT; an unrecognised or wrongly cased name makes valueOf
        // throw IllegalArgumentException, which reaches the caller of setConfiguration.
        SSLMode sslMode = SSLMode.valueOf((mode == null) ? SSLMode.STRICT.name() : mode);
        return (sslMode != null) ? sslMode : SSLMode.STRICT;
    }
}
