/*
 * Holds the string constants shared by OAuth calls: request parameter names, the accepted
 * grant_type and response_type values, error codes, and redirect URL parameter and fragment
 * prefixes. Oauth2ServiceInterface binds its query and path parameters to the names in the first
 * group, so changing a value here changes the wire contract.
 */
package com.lanvalix.fss.aasp.api;

/**
 * Contains general constants used in calls to OAuth methods.
 */
public class OAuthConstants
{
    //parameter names - do not use spaces!

    public static final String APP_ID = "app_id";
    public static final String APP_PASSWORD = "app_password";
    /**
     * Also the path parameter name of getBearerTokenState, and the base of FRAGMENT_ACCESS_TOKEN.
     */
    public static final String BEARER_TOKEN = "token";
    public static final String CONSUMER_REDIRECT_URL = "consumer_redirect_url";
    public static final String CODE = "code";
    public static final String EXPIRE_SECONDS = "expireSeconds";
    public static final String GRANT_TYPE = "grant_type";
    public static final String NONCE = "nonce";
    public static final String MATCH_ALL = "match_all";
    public static final String MATCH_ANY = "match_any";
    public static final String MATCH_NONE = "match_none";
    public static final String ONE_TIME_USE = "one_time_use";
    public static final String PASSWORD = "password";
    public static final String PRINCIPAL = "principal";
    public static final String PROVIDER_ID = "provider_id";
    public static final String PRINCIPAL_ID = "principal_id";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String SCOPE = "scope";
    public static final String SIGNING_SECRET = "signing_secret";
    public static final String USERNAME = "username";

    // authorization grant_type values
    public static final String GRANT_TYPE_CREDENTIALS = "client_credentials";  //<name,password> or <appId,appPassword>
    public static final String GRANT_TYPE_CODE = "authorization_code";
    /**
     * Equal in text to PASSWORD, as RESPONSE_TYPE_TOKEN equals BEARER_TOKEN; these are separate
     * constants, so editing one leaves its twin unchanged.
     */
    public static final String GRANT_TYPE_PASSWORD = "password";

    // authorization response_type values
    public static final String RESPONSE_TYPE_CODE = "code";
    public static final String RESPONSE_TYPE_TOKEN = "token";

    //error:
    public static final String ERROR_DENIED = "access_denied";  //access denied by authorization server
    public static final String ERROR_INVALID_REQ = "invalid_request";  //missing required field(s) for grant_type/response_type

    //redirect url constants
    public static final String PARAM_CODE = "code";
    public static final String PARAM_ERROR = "error";
    /**
     * Concatenation yields "token=", and the next line yields "error="; both follow any change to
     * BEARER_TOKEN or PARAM_ERROR.
     */
    public static final String FRAGMENT_ACCESS_TOKEN = BEARER_TOKEN + "=";
    public static final String FRAGMENT_ERROR = PARAM_ERROR + "=";

}
