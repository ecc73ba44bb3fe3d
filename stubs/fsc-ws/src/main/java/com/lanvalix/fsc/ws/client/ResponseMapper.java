// Stand-in for the maker's com.lanvalix.fsc.ws.client.ResponseMapper (library not available here).
package com.lanvalix.fsc.ws.client;

import java.io.InputStream;
import java.util.Locale;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/** Turns an exception into an HTTP response and back; ClientFactory finds it as the exception's nested Mapper class. */
public abstract class ResponseMapper<T extends Throwable> {

    public ResponseMapper() {
    }

    public abstract Response.ResponseBuilder toResponse(T ex, Locale locale, MultivaluedMap<String, String> requestHeaders);

    public abstract T fromResponse(int status, MultivaluedMap<String, String> responseHeaders, InputStream body);

    public Response mapToResponse(T ex, Locale locale, MultivaluedMap<String, String> requestHeaders) {
        return toResponse(ex, locale, requestHeaders).build();
    }
}
