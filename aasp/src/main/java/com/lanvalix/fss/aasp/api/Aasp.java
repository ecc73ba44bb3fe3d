package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.aasp.api.clientside.AaspCallbackInterface;
import com.lanvalix.fss.aasp.api.data.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains static general utility methods.
 *
 * This class can be used common to client and server-side Java code.
 *
 */
public class Aasp
{
    private static final Logger logger = LoggerFactory.getLogger(Aasp.class);

    /**
     * Matches ${name} where name is only word characters, so ${db.host} is left as is because '.'
     * is not \w.
     */
    private static Pattern tokenPattern = Pattern.compile("\\$\\{\\w+\\}");


    /**
     * Construct globally-unique identifier in a lowercase format without dashes.
     * @return GUID
     */
    public static String makeGUID()
    {
        // The UUID string has 36 characters including four dashes; removing them leaves 32
        // lowercase hex characters.
        return UUID.randomUUID().toString().toLowerCase().replace("-", "");
    }


    /**
     * Retrieve a system property value specified by the given key,
     * allowing for nested variable tokens.
     *
     * @param token
     * @return value
     */
    public static String getSystemPropertyTokenized(String token)
    {
        // Resolves against the live JVM properties, so later System.setProperty calls are seen.
        return getPropertyTokenized(System.getProperties(), token);
    }


    /**
     * Retrieve a property from the given property set specified by
     * the given key, allowing for nested variable tokens.  Recursive
     * variable resolution is limited to 5 levels of depth. Any token
     * referencing a value not found is not modified, so as to allow
     * for iterative property passes if desired.
     *
     * @param props
     * @param token
     * @return value
     */
    public static String getPropertyTokenized(Properties props, String token)
    {
        // With a limit of 5 the top-level key plus four nested levels resolve, and a fifth nested
        // reference throws. A self-reference such as a=${a} therefore throws instead of looping
        // forever.
        return getPropertyTokenized(props, token, 5);
    }


    /**
     * Implementation method for {@link #getPropertyTokenized(Properties, String)}.
     *
     * @param props
     * @param key
     * @param recursiveLimit
     * @return value
     */
    static String getPropertyTokenized(Properties props, String key, int recursiveLimit)
        throws RuntimeException
    {
        String value = null;

        // This check runs before the lookup, so any token met at the depth limit throws, even one
        // naming a missing key.
        if (recursiveLimit == 0)
        {
            throw new RuntimeException(Aasp.formatMessage("Aasp.error_recursion", key));
        }

        if (key != null)
        {
            value = props.getProperty(key);

            // The cheap '$' test skips the regex for plain values. A '$' that is not part of a
            // token just falls through unchanged.
            if (value != null && value.indexOf('$') != -1 )  //contains ${token}
            {
                Matcher   matcher = tokenPattern.matcher(value);
                StringBuilder builder = new StringBuilder();
                int currentIndex = 0;

                while (matcher.find())
                {
                    String token = matcher.group();
                    // Strips "${" and "}": "${home}" gives the key "home".
                    String nestedKey = token.substring(2, token.length() - 1);

                    builder.append(value.substring(currentIndex, matcher.start()));

                    //expand nested token, or just preserve the current token if it cannot be resolved
                    String nestedValue = Aasp.getPropertyTokenized(props, nestedKey, recursiveLimit - 1);
                    // Keeping the unresolved token verbatim lets a later pass with more properties
                    // resolve it.
                    builder.append((nestedValue != null ? nestedValue : token));
                    currentIndex = matcher.end();
                }

                // Copies the text after the last token, or the whole value if no token matched.
                builder.append(value.substring(currentIndex, value.length()));

                value = builder.toString();
            }
        }

        return value;
    }


    /**
     * Validate that name-value pair arguments are non-empty. If not, return a message containing
     * the list of empty/missing parameter names. Supplied argument must be named/value pairs, so
     * the number of arguments must be a multiple of 2.
     *
     * @param nameAndValue a pair of parameter name and value arguments.
     * @return If not all parameters are non-empty, a message is returned containing
     * the list of missing parameter names. Otherwise null is returned.
     */
    public static String validateParams( String... nameAndValue )
    {
        StringBuilder sb = new StringBuilder();

        // A trailing name without a value is ignored, and an empty argument list returns null.
        for (int i=0; i+1 < nameAndValue.length; i+=2)
        {
            // Whitespace-only values count as missing, because isEmpty trims.
            if (Aasp.isEmpty(nameAndValue[i+1]))
            {
                if (sb.length() > 0)
                {
                    sb.append(",");
                }

                sb.append(nameAndValue[i]);
            }
        }

        //more descriptive error message
        if (sb.length() > 0)
        {
            logger.error(Aasp.formatMessage("Aasp.missing_parameter", sb.toString()));
            sb.append(" ").append(Aasp.formatMessage("Aasp.must_be_supplied"));
        }

        // Null means every value was present. For ("id", "", "name", null) the result is "id,name
        // " followed by the must_be_supplied text.
        return (sb.length() > 0 ? sb.toString() : null);
    }


    public static String formatMessage(String messageKey, Object... messageParameters)
    {
        return AaspMessages.format(messageKey, messageParameters);
    }


    public static boolean isEmpty(String str)
    {
        return str == null || str.trim().length() == 0;
    }


    public static boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }


    public static String objectToJson(Object object) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new ObjectMapper().writeValue(baos, object);
        // Jackson writes to an OutputStream as UTF-8, so decoding with the same charset
        // round-trips.
        return baos.toString("utf-8");
    }


    /**
     * Returns true only for a 200 response, and, when a pin is given, only if the first
     * application-pin header value equals it. Any exception yields false.
     */
    public static boolean checkAccess(String appUrl, String pin)
    {
        boolean   success = false;

        try {
            URL         url = new URL(appUrl);
            // Only https gets STRICT certificate checking; every other protocol gets no SSL.
            SSLMode     sslMode = "https".equalsIgnoreCase(url.getProtocol()) ? SSLMode.STRICT : SSLMode.NONE;
            // getPort() is -1 when the URL names no port; the protocol default is then used, for
            // example 443 for https.
            int         port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();

            AaspCallbackInterface aci = ClientFactory.getInterface(AaspCallbackInterface.SCOPE,
                                            AaspCallbackInterface.class,
                                            url.getHost(),
                                            port,
                                            url.getPath(),
                                            sslMode);

            // Invoke the callback service method.
            Response  response = aci.checkAccess();

            if (response.getStatus() == Response.Status.OK.getStatusCode())
            {
                if (pin != null)
                {
                    @SuppressWarnings("unchecked")
                    List<Object> values = (List<Object>)response.getMetadata().get(AaspCallbackInterface.HEADER_APPLICATION_PIN);

                    if (values != null && values.size() > 0) {
                        // String.equals is used, so a header value that is not a String never
                        // matches.
                        success = pin.equals(values.get(0));
                    }
                }
                else
                {
                    success = true;
                }
            }

        } catch ( Exception ex ) {
            // A successful accessibility test of the provided endpoint is defined by no server
            // exception being thrown when attempting to communication with the endpoint.
            if ( logger.isDebugEnabled() ) {
                logger.debug("Failed to validate accessibility to host " + appUrl, ex);
            }
        }

        return success;
    }


    /**
     * Returns nothing and swallows every failure, so callers cannot tell whether the refresh
     * reached the service.
     */
    public static void refreshRegistration(String destinyAccessToken,
                                           String destinyServiceEndpoint)
    {
        try {
            URL         url = new URL(destinyServiceEndpoint);
            SSLMode     sslMode = "https".equalsIgnoreCase(url.getProtocol()) ? SSLMode.STRICT : SSLMode.NONE;
            int         port = ((url != null) ? url.getPort() : 80);

            // Without this, a URL with no explicit port would pass -1 to the client.
            port = (port == -1) ? url.getDefaultPort() : port;

            AaspCallbackInterface aci = ClientFactory.getInterface(AaspCallbackInterface.SCOPE,
                                            AaspCallbackInterface.class,
                                            url.getHost(),
                                            port,
                                            url.getPath(),
                                            sslMode);

            // Invoke the callback service method.
            aci.refreshRegistration(destinyAccessToken);

        } catch ( Exception ex ) {
            // Failures are only logged; the caller is not notified.
            if ( logger.isDebugEnabled() ) {
                logger.debug("Failed to validate accessibility to host " + destinyServiceEndpoint, ex);
            }
        }
    }


    /**
     * Note, this does not handle possible nulls of namedValuePair.getName() or
     * namedValuePair.getValue(). Depending on the implementation of the hash map,
     * some nulls may be handled.
     */
    public static Map<String, String[]> convertListOfNameValuePairToMapKeyStringValueArrayOfString(List<NameValuePair> listOfNameValuePair)
    {
        // Groups repeated names. [(a,1),(b,2),(a,3)] becomes {a:[1,3], b:[2]}; values keep list
        // order, but key order is not defined. A null list throws NullPointerException.
        Map<String, List<String>> mapKeyStringValueListOfString = new HashMap<String, List<String>>();

        for (NameValuePair nameValuePair : listOfNameValuePair)
        {
            String name = nameValuePair.getName();
            List<String> value = mapKeyStringValueListOfString.get(name);

            if (value == null)
            {
                value = new ArrayList<String>();
                mapKeyStringValueListOfString.put(name, value);
            }

            value.add(nameValuePair.getValue());
        }

        Map<String, String[]> mapKeyStringValueArrayOfString = new HashMap<String, String[]>();

        for (Map.Entry<String, List<String>> entry : mapKeyStringValueListOfString.entrySet())
        {
            mapKeyStringValueArrayOfString.put(entry.getKey(), entry.getValue().toArray(new String[]{}));
        }

        return mapKeyStringValueArrayOfString;
    }

}
