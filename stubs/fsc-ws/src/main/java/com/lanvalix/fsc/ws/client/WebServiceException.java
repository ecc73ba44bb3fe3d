// Stand-in for the maker's com.lanvalix.fsc.ws.client.WebServiceException (library not available here).
package com.lanvalix.fsc.ws.client;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/** An error status answered by a web service: the status and the response text. */
public class WebServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int status;

    public WebServiceException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public static class Mapper extends ResponseMapper<WebServiceException> {
        @Override
        public Response.ResponseBuilder toResponse(WebServiceException ex, Locale locale, MultivaluedMap<String, String> requestHeaders) {
            return Response.status(ex.getStatus()).type(MediaType.TEXT_PLAIN).entity(ex.getMessage());
        }

        @Override
        public WebServiceException fromResponse(int status, MultivaluedMap<String, String> responseHeaders, InputStream body) {
            String message = null;
            try {
                message = new String(WebServiceUtils.readStream(null, body, -1), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                message = ex.getMessage();
            }
            return new WebServiceException(status, message);
        }
    }
}
