// Stand-in for the maker's com.lanvalix.fsc.ws.client.mock.MockRequest (library not available here).
package com.lanvalix.fsc.ws.client.mock;

import java.util.List;
import java.util.Map;

/** One request received by a MockResteasyServer (owns its data). */
public class MockRequest {
    private final String method;
    private final String path;
    private final String queryParams;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    MockRequest(String method, String path, String queryParams, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.queryParams = queryParams == null ? "" : queryParams;
        this.headers = headers;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    /** The path below the server's root path, starting with '/'. */
    public String getPath() {
        return path;
    }

    /** The raw query, "" when none. */
    public String getQueryParams() {
        return queryParams;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
