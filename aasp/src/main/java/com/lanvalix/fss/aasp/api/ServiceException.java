/*
 * Carries an HTTP status, a message key and its parameters through a web service call, and
 * converts between these exceptions and HTTP responses. On the server, toResponse hands
 * ServiceException instances to the shared Mapper. Mapper's toResponse writes a JSON Payload
 * holding the key, the parameters and a message localized for the caller. Any other Throwable
 * becomes a plain-text 500 response built from its cause chain. On the client, Mapper.fromResponse
 * reads that JSON, or a plain-text body, back into a ServiceException with the same status, so the
 * key and parameters survive the round trip.
 */
package com.lanvalix.fss.aasp.api;

import com.lanvalix.fsc.ws.client.DeploymentMode;
import com.lanvalix.fsc.ws.client.MessageUtils;
import com.lanvalix.fsc.ws.client.ResponseMapper;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final static Logger logger = LoggerFactory.getLogger(ServiceException.class);

    /**
     * A single shared instance serves every call to the static toResponse, and Mapper keeps no
     * per-call instance state.
     */
    private static Mapper mapper = new Mapper();

    /**
     * Bundle base name passed to MessageUtils.formatMessage by the constructors that take a cause;
     * the constructors without a cause format through AaspMessages instead.
     */
    public static final String RESOURCE_MESSAGES = "com.lanvalix.fss.aasp.messages";

    /**
     * Every constructor overwrites this field, so a constructed exception never reports this
     * initial OK value.
     */
    private int status = Response.Status.OK.getStatusCode();

    private String messageKey = null;
    private String[] messageParameters = null;

    /**
     * Constructs a new service exception with the specified HTTP status and message.
     *
     * @param status
     * @param messageKey
     * @param messageParameters
     */
    public ServiceException(Response.Status status, final String messageKey, String... messageParameters) {
        // Passes the numeric code on, so Status.NOT_FOUND becomes 404 and both forms end in the
        // int constructor.
        this(status.getStatusCode(), messageKey, messageParameters);
    }

    public ServiceException(int status, final String messageKey, String... messageParameters) {
        // The exception message is formatted here with no locale argument; Mapper.toResponse
        // formats again with the request locale rather than reusing getMessage.
        super(AaspMessages.format(messageKey, messageParameters));
        this.status = status;
        this.messageKey = messageKey;
        // The varargs array is stored as given, so a caller that passes an explicit array and
        // later changes it also changes what gets serialized.
        this.messageParameters = messageParameters;

    }

    /**
     * Constructs a new service exception with the specified HTTP status, message, and causing exception.
     *
     * @param status
     * @param messageKey
     * @param cause
     * @param messageParameters
     */
    public ServiceException(Response.Status status, final String messageKey, final Throwable cause, String... messageParameters) {
        this(status.getStatusCode(), messageKey, cause, messageParameters);
    }

    public ServiceException(int status, final String messageKey, final Throwable cause, String... messageParameters) {
        // Same fields as the constructor above, but the message comes from MessageUtils with
        // RESOURCE_MESSAGES, and the cause is kept for getCause; Payload has no field for the
        // cause, so it never reaches the JSON body.
        super(MessageUtils.formatMessage(RESOURCE_MESSAGES, messageKey, messageParameters), cause);
        this.status = status;
        this.messageKey = messageKey;
        this.messageParameters = messageParameters;
    }

    /**
     * Convenience method used by webservice clients and server-side resources to convert uncaught exception into
     * responses customized for each.
     *
     * @param ex
     * @param userLocale
     * @param httpHeaders
     * @return the response describing the error
     */
    public static Response toResponse(Throwable ex, Locale userLocale, MultivaluedMap<String, String> httpHeaders) {

        Response response = null;

        // ex must not be null, because getClass would throw; isAssignableFrom also sends
        // subclasses of ServiceException to the mapper.
        if (ServiceException.class.isAssignableFrom(ex.getClass())) {

            response = mapper.mapToResponse((ServiceException) ex, userLocale, httpHeaders);
        } else {

            // Only exceptions that are not ServiceException are logged by this method.
            logger.error("Unexpected and unhandled error in webservice call", ex);

            // Response.serverError starts a builder with status 500 Internal Server Error.
            ResponseBuilder builder = Response.serverError();

            // Walk the error stack and grab the full error message chain.

            Throwable cause = ex;
            StringBuilder messageChain = new StringBuilder();

            do {

                // Each level adds one line, so an exception "A" caused by "B" yields "A\nB\n"; a
                // null message appends the text "null".
                messageChain.append(cause.getMessage()).append("\n");
                cause = cause.getCause();

            } while (cause != null);

            // Outside production, the body also carries the full stack trace after a blank line;
            // in production only the message chain is sent.
            if (DeploymentMode.getDeploymentMode() != DeploymentMode.PRODUCTION) {

                // Dump entire call stack as well.

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Autoflush makes each println inside printStackTrace flush into baos, so the
                // trace is complete before it is read, without closing the writer.
                ex.printStackTrace(new PrintWriter(baos, true));

                try {

                    // If UTF-8 decoding threw here, no entity would be set and the 500 response
                    // would carry no body.
                    builder.entity(messageChain.toString() + "\n" + baos.toString("UTF-8"));
                } catch (UnsupportedEncodingException e) {

                    logger.error("Unsupported encoding", ex); // should never happen
                }

            } else {

                builder.entity(messageChain.toString());
            }

            // Set after either branch, so the chain, with or without a trace, is always labelled
            // text/plain.
            builder.type(MediaType.TEXT_PLAIN);

            response = builder.build();
        }

        return response;
    }

    public int getStatus() {
        return status;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String[] getMessageParameters() {
        return messageParameters;
    }

    /**
     * JSON body exchanged between Mapper.toResponse and Mapper.fromResponse; the no-arg
     * constructor and setters let Jackson rebuild it when reading.
     */
    public final static class Payload {

        private String localizedMessage;
        private String messageKey;
        private String[] messageParameters;

        public Payload() {

        }

        public Payload(final String localizedMessage, final String messageKey, final String[] messageParameters) {
            this.localizedMessage = localizedMessage;
            this.messageKey = messageKey;
            this.messageParameters = messageParameters;
        }

        public String getLocalizedMessage() {
            return localizedMessage;
        }

        public void setLocalizedMessage(final String localizedMessage) {
            this.localizedMessage = localizedMessage;
        }

        public String getMessageKey() {
            return messageKey;
        }

        public void setMessageKey(final String messageKey) {
            this.messageKey = messageKey;
        }

        public String[] getMessageParameters() {
            return messageParameters;
        }

        public void setMessageParameters(final String[] messageParameters) {
            this.messageParameters = messageParameters;
        }
    }

    /**
     * Its two methods mirror each other: normally the body is a JSON Payload, and when
     * serialization fails it is the bare message key as text/plain.
     */
    public static class Mapper extends ResponseMapper<ServiceException> {

        private final static Logger log = LoggerFactory.getLogger(ServiceException.class);

        /**
         * One ObjectMapper is shared by all calls; Jackson mappers can be reused across threads
         * once configured, and this one is never reconfigured.
         */
        private final static ObjectMapper jsonMapper = new ObjectMapper();

        public Mapper() {

        }

        @Override
        public ResponseBuilder toResponse(ServiceException exception, Locale locale, MultivaluedMap<String, String> requestHeaders) {

            // The response takes the exception's own status, so a 404 ServiceException yields a
            // 404 response with the payload as its body.
            ResponseBuilder response = Response.status(exception.getStatus());

            String messageKey = exception.getMessageKey();
            String[] messageParameters = exception.getMessageParameters();
            // Localized with the locale passed in, while messageKey and messageParameters are sent
            // unchanged, so a client can format its own text.
            String localizedMessage = AaspMessages.format(locale, messageKey, messageParameters);

            Payload payload = new Payload(localizedMessage, messageKey, messageParameters);

            try {
                // The type is set before serializing; if writeValueAsString throws, the catch
                // replaces both the type and the entity.
                response.type("application/json");
                response.entity(jsonMapper.writeValueAsString(payload));
            } catch (Exception ex) {

                log.error("Failed to serialize response to client", ex);

                response.type("text/plain");
                response.entity(messageKey);
            }

            return response;
        }

        @Override
        public ServiceException fromResponse(int status, MultivaluedMap<String, String> responseHeaders, InputStream body) {

            String contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE);

            if (contentType == null) {

                // The getFirst call is case sensitive.
                contentType = responseHeaders.getFirst(HttpHeaders.CONTENT_TYPE.toUpperCase());
            }

            MediaType mediaType = WebServiceUtils.getMediaType(contentType);

            String messageKey = null;
            String[] messageParameters = null;

            try {

                // Only a JSON media type is parsed as a Payload; anything else, including a null
                // mediaType, is read whole as a UTF-8 string and used as the message key, matching
                // the text/plain fallback of toResponse.
                if (mediaType != null && mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {

                    Payload payload = jsonMapper.readValue(body, Payload.class);

                    messageKey = payload.getMessageKey();
                    messageParameters = payload.getMessageParameters();
                } else {
                    messageKey = new String(WebServiceUtils.readStream(null, body, -1), "UTF-8");
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, so a ServiceException carrying the response
                // status is still returned, with a null key and null parameters.
                log.error("Failed to deserialize from response", ex);
            }

            // Uses the int constructor without a cause, so the rebuilt exception's message is
            // formatted locally from the key.
            return new ServiceException(status, messageKey, messageParameters);
        }
    }
}
