/*
 * Carries an AaspSsoException across HTTP as a JSON body holding its status and message.
 * toResponse writes that body under the exception's own HTTP status, and fromResponse reads it
 * back into a new exception on the client side.
 */
package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fsc.ws.client.ResponseMapper;

import java.io.InputStream;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Maps an AaspSsoException to and from a JSON response payload.
 *
 */
public class AaspSsoExceptionResponseMapper extends ResponseMapper<AaspSsoException> {

    /**
     * A single Jackson mapper serves both directions for this mapper instance.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Jackson bean behind the body: the getters yield the status and message fields, and the
     * no-arg constructor lets readValue build it.
     */
    public static class Payload {
        private int status;
        private String message;

        public Payload() {}

        public Payload(AaspSsoException exception) {
            status = exception.getStatus();
            message = exception.getMessage();
        }

        public Payload(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    @Override
    public Response.ResponseBuilder toResponse(AaspSsoException exception, Locale locale, MultivaluedMap<String, String> requestHeaders) {
        String entity = null;
        // build a simple payload
        Payload payload = new Payload(exception);
        try {
            entity = mapper.writeValueAsString(payload);
        } catch (Exception e) {
            // If serialisation fails the body is empty, but the status and JSON type are still
            // set.
            entity = "";
            // log error
        }
        return Response.status(exception.getStatus()).entity(entity).type(MediaType.APPLICATION_JSON);
    }

    @Override
    public AaspSsoException fromResponse(int status, MultivaluedMap<String, String> responseHeaders, InputStream body) {
        // Expected to build from the same payload we sent.
        Payload payload = new Payload();
        try {
            payload = mapper.readValue(body, Payload.class);
        } catch (Exception e) {
            // not our payload: keep the response's own status
            payload = new Payload(status, null);
        }
        return new AaspSsoException(payload.getStatus(), payload.getMessage());
    }
}
