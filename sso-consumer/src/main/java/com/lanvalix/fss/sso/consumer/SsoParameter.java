package com.lanvalix.fss.sso.consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Representation of a name/value pair sent as part of the request or returned as part of the response.  These name/value
 * pairs are not necessarily parameters on the actual endpoint URL but is used synonymously with that.
 *
 * Used as input to some authenticate methods and can be send in parameters on the request representing information Com IDM needs for authentication
 * such as username/password, a quiet/retry mode (particular to ActivePoint), or SAML attribute values.
 *
 * Examples and valid values would be:
 *   name=AssertionConsumerServiceURL / value=(url)
 *   name=password / value=(password)
 *   name=proxyAppId / value=(whatever is sent to Proxy property)
 *
 * May also be sent back  on a response from Com IDM to the user's browser
 * indicating information captured in forms from the user.  The consumer may want to inspect this
 * for specific parameters and values to control further exchange.
 *
 * NOTE:  Not all names are valid or necessary for all authentication strategies.
 *
 */
@XmlRootElement(name="ssoParameter")
@JsonIgnoreProperties(ignoreUnknown=true)
public class SsoParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String APP_RELAYSTATE = "appRelayState";
    public static final String CONFIGURATION_NAME = "configurationName";
    public static final String ERROR_URL = "errorUrl";
    public static final String FORCED_AUTHENTICATE = "forcedAuthenticate";
    public static final String IP_AUTHORIZE = "authorizeViaIP";
    public static final String LOCATION_ID = "locationId";
    public static final String LOGOUT_GLOBALLY = "logoutGlobally";
    public static final String NONCE = "nonce";
    public static final String PROXY_APPID = "proxyAppId";
    public static final String QUIET_MODE_REQUEST = "quietMode";
    public static final String RETURN_TO_URL = "returnToUrl";
    public static final String PROXY_EXECUTE = "proxyExecution";
    public static final String AUTH_TESTINGMODE = "authTestMode";
    public static final String AASP_PICKER_ACTION = "pickerAction";
    public static final String LAUNCH_URL = "launchUrl";

    /** ShelfSpace Parameters */
	public static final String FS_PICKLIST_ID = "pickListId";
	public static final String AASP_PICKER_URL = "pickerLaunchUrl";
	public static final String FS_ROUTING = "shelfRouting";
	
    // applies to values in the aasp.ssoPassthruParams wildcard list
    static final String FIELD_DELIMITER = ":";
    // internal to SsoParameter serialization
    private static final String DELIMITER = "~";

    private String name;
    private String value;

    /**
     * No-arg constructor.
     */
    public SsoParameter() {
    	// intentionally left blank.
    }

    /**
     * Convenience constructor to build a single parameter for a token request.
     *
     * @param name
     * @param value
     */
    public SsoParameter( final String name, final String value ) {
        this.name = name;
        this.value = value;
    }

    /**
     * Construct a SsoParameter from the way the toString does it for the return value of getParamsAsStringArray.
     *
     * Note: We may need to use a different delimiter here because it may mess up the REST parameter passing with
     * the ForcePassword in webservice interface, but it's fine for now.  Another option is meta character in the value
     * and then reverse the conversion on deserialization.
     * @param serialized
     */
    public SsoParameter( final String serialized ) {
        if (null != serialized) {
            // split the string around the delimiter, expecting 1 or 2 array elements
            String[] ssoParameter = serialized.split(DELIMITER, 2);
            // split with limit 2 cuts at the first "~" only, so "password~a~b" gives name
            // "password" and value "a~b"; a name containing "~" does not survive the round trip.
            if (ssoParameter.length > 0) {
                name = ssoParameter[0];
                // With no delimiter the value is "" rather than null, e.g. "quietMode" gives name
                // "quietMode", value "". A null input leaves both fields null.
                value = "";
                if (2 == ssoParameter.length) {
                    value = ssoParameter[1];
                }
            }
        }
    }

    /**
     * This is just a server-side check to be sure the AppId looks right, before we attempt to read it from AASP metadata
     * and probably blow up if it doesn't exist or is invalid (resulting in a weird stack trace in the logs).
     * Since it will get used for HTTP header and log info we're just validating that it looks right.  The method
     * provided here should be compatible with any valid appId allowed so long as it conforms to that format
     *  <f:name>-uuuu-uuuu-uuuu-uuuu-uuuu-uuuu-uuuu-uuuu<f:description>  (or small
     * uuid).  If private app IDs could possibly cause a problem, revisit.
     *
     * @param appId
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isValidAppId( String appId ) throws PatternSyntaxException {
        // Loosely validate a full GUID or small GUID formatted appId
        return appId != null && appId.matches(".+?(?=-)(-.{4}-.{4}-.{4}-.{4}-.{4}-.{4}-.{4}-.{4}|-.{4}-.{4})");
    }

    /**
     * Passes no configurationName, so the result is either "appId" or "appId:locationId".
     */
    public static String pack( String appId, String locationId ) throws IllegalStateException {
        return pack(appId, locationId, null);
    }

    /**
     * Packs an appId and an optional locationId into a SsoParameter:proxyAppId string.
     * This method should be used to construct the string to pass into the URL with the PROXY_APPID
     * request parameter.
     *
     * We can always key on the existence of a ":" because that will indicate that a locationId
     * part IS included.  An invalid ID will cause a request failure.
     *
     * @param appId
     * @param locationId
     * @return
     */
    public static String pack( String appId, String locationId, String configurationName ) throws IllegalStateException {
        // Examples: ("a-1111-2222","L1","C") gives "a-1111-2222:L1:C", ("a-1111-2222","L1",null)
        // gives "a-1111-2222:L1", and ("a-1111-2222",null,"C") gives "a-1111-2222::C".
        StringBuilder locConfigAppId = new StringBuilder();
        if (null != appId ) {
            // Check the format
            if ( !isValidAppId(appId) ) throw new IllegalStateException("appId is invalid.");

            locConfigAppId.append(appId);
            // Need appId and locationId always, but configurationName is optional
            if (null != locationId && locationId.trim().length() > 0) {
                // The blank check trims but the appended locationId does not, so surrounding
                // spaces are sent as given.
                locConfigAppId.append(FIELD_DELIMITER).append(locationId);
            }

            if (null != configurationName && configurationName.trim().length() > 0) {
                // locationId may not be present if the consumer sees fit to omit it.
                if (null == locationId || locationId.trim().length() == 0) {
                    // The doubled delimiter keeps configurationName in the third field, so unpack
                    // reads it as fields[2] and gives LOCATION_ID an empty value.
                    locConfigAppId.append(FIELD_DELIMITER);
                }
                locConfigAppId.append(FIELD_DELIMITER).append(configurationName);
            }
        } else {
            // A null appId always throws. An appId failing isValidAppId throws before anything is
            // built.
            throw new IllegalStateException("appId is required.");
        }

        return locConfigAppId.toString();
    }

    /**
     * Takes the value of a SsoParameter from the request and unpacks it, creating two or three SsoParameter objects
     * as appropriate.
     *
     * It is REQUIRED that a valid appId be present in the String.
     * A missing locationId not required, and if no locationId is found then AASP will be asked to try to figure it out
     * (applies only to scenarios in which you are choosing your location from the SSO provider site).  Missing location ID has
     * not been tested in all the passthru authN/Z scenarios though, so...
     *
     * @param configurationName
     * @return
     * @throws IllegalStateException
     */
    public static List<SsoParameter> unpack( String configurationName ) throws IllegalStateException {
        List<SsoParameter> params = new ArrayList<SsoParameter>();

        if (null != configurationName && configurationName.trim().length() > 0) {
            // Rather than forcibly discover the locationId now (performance hit), we can allow the configurationConsumer
            // to handle it on the feel good.
            // We will still have a valid proxyAppId though, otherwise might slip through and not fail until later.
            if (-1 == configurationName.indexOf(FIELD_DELIMITER)) {
                // Check minimal validity and bail if appId is not valid
                if ( !isValidAppId(configurationName) ) throw new IllegalStateException("appId missing or invalid.");
                params.add(new SsoParameter(PROXY_APPID, configurationName));
            } else {
                // split without a limit drops trailing empty fields, so "id:" yields one field and
                // the list comes back empty without an exception. Fields past the third are
                // ignored.
                String[] fields = configurationName.split(FIELD_DELIMITER);
                // Check minimal validity and bail if appId is not valid
                if ( !isValidAppId(fields[0]) ) throw new IllegalStateException("appId is missing or invalid.");
                // Guess this is an OK order since we are synchronizing with WS interface param order but another
                // consumer might be expecting the params in some other order.  Risks involved...
                if (fields.length >= 2) {
                    // The order is always PROXY_APPID, LOCATION_ID, then the optional
                    // CONFIGURATION_NAME.
                    params.add(new SsoParameter(PROXY_APPID, fields[0]));
                    params.add(new SsoParameter(LOCATION_ID, fields[1]));
                    if (fields.length > 2) {
                        params.add(new SsoParameter(CONFIGURATION_NAME, fields[2]));
                    }
                }
            }
        } else {
            // Null, empty and whitespace-only input all throw.
            throw new IllegalStateException("configurationName cannot be null or empty.");
        }

        return params;
    }

    /**
     * @return the name
     */
    @XmlElement
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value
     */
    @XmlElement
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns a delimited String representation of this object.
     * This could be used to pass parameters in request strings to Com IDM.
     *
     * NOTE: In the future, consider the format of <f:resultType>com.lanvalix.fss.sso.dto.Message</f:resultType> with
     * language independent text parameters from the consumer.
     */
    @Override
    public String toString() {
        // Null name or value is written as "", so name "quietMode" with a null value becomes
        // "quietMode~". Parsing that back gives value "", not null.
        String name_ = name;
        if (null == name_) name_ = "";
        String value_ = value;
        if (null == value_) value_ = "";
        return String.format("%s%s%s", name_, DELIMITER, value_);
    }

    /**
     * static search helper for convenience.
     *
     * @param name
     * @param params
     * @return
     */
    public static SsoParameter findParameter( final String name, final SsoParameter[] params ) {
        // Returns the first match, compared ignoring case. Returns null for a null name, null or
        // empty params, or no match. Null elements are skipped.
        SsoParameter result = null;
        if (null != name && null != params && params.length > 0) {
            for (SsoParameter param : params) {
                if (null != param && name.equalsIgnoreCase(param.getName())) {
                    result = param;
                    break;
                }
            }
        }
        return result;
    }
}
