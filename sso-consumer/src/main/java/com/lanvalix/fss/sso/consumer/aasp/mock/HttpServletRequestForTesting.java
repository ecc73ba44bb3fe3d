/*
 * Stands in for a servlet request. The constructor decodes the raw query once into an ordered map,
 * getParameter reads that map, getQueryString hands the query back still encoded, and both
 * getSession methods return the session given at construction. Every other member returns a fixed
 * empty value, a default such as -1, "" or HTTP/1.1, or throws for async use, so code that reads
 * headers, cookies, attributes or the body finds nothing there.
 */
package com.lanvalix.fss.sso.consumer.aasp.mock;

import java.io.BufferedReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * A servlet request built from a method, a URL and its raw (percent-encoded) query, with a given session.
 * The query's parameters are the request's parameters (the first value of each).
 */
public class HttpServletRequestForTesting implements HttpServletRequest {

    /**
     * May be null; both getSession methods return it as given.
     */
    private final HttpSession session;
    private final String method;
    private final String url;
    private final String rawQuery;
    /**
     * LinkedHashMap keeps names in query order; getParameter is the only member that reads it.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public HttpServletRequestForTesting(HttpSession session, String method, String url, String rawQuery) {
        this.session = session;
        this.method = method;
        this.url = url;
        this.rawQuery = rawQuery;
        // A null or empty query leaves the map empty, so every getParameter call gives null.
        if (rawQuery != null && !rawQuery.isEmpty()) {
            // String.split drops trailing empty pieces, so 'a=1&' yields one pair, while
            // 'a=1&&b=2' yields an empty pair that maps the name "" to "".
            for (String pair : rawQuery.split("&")) {
                // Limit 2 splits at the first '=' only, so a value may hold '=': 'x=a=b' gives x =
                // "a=b".
                String[] nv = pair.split("=", 2);
                // Form decoding turns '+' into a space and %XX escapes into UTF-8 characters, so
                // 'n=a+b%21' gives n = "a b!"; a broken escape such as '%G1' makes URLDecoder
                // throw IllegalArgumentException.
                String name = URLDecoder.decode(nv[0], StandardCharsets.UTF_8);
                // A pair without '=' gets an empty value rather than null, so 'flag' gives flag =
                // "".
                String value = nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "";
                // putIfAbsent keeps the first value of a repeated name: 'a=1&a=2' gives a = "1".
                parameters.putIfAbsent(name, value);
            }
        }
    }

    public String getMethod() {
        return method;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public HttpSession getSession() {
        return session;
    }

    /**
     * The create flag is ignored; the given session comes back even when it is null.
     */
    public HttpSession getSession(boolean create) {
        return session;
    }

    public String getQueryString() {
        // Still percent-encoded, exactly as passed to the constructor.
        return rawQuery;
    }

    public StringBuffer getRequestURL() {
        // A new buffer on each call, so a caller that appends to it does not change the stored
        // URL.
        return new StringBuffer(url);
    }

    // The rest of the servlet request is not used by the strategies: there is no body, header, cookie, attribute or user.

    public String[] getParameterValues(String name) { return null; }
    public Enumeration<String> getParameterNames() { return Collections.emptyEnumeration(); }
    public Map<String, String[]> getParameterMap() { return Collections.emptyMap(); }
    public String getRequestURI() { return null; }
    public String getScheme() { return null; }
    public String getServerName() { return null; }
    public int getServerPort() { return -1; }
    public boolean isSecure() { return false; }
    public Object getAttribute(String name) { return null; }
    public Enumeration<String> getAttributeNames() { return Collections.emptyEnumeration(); }
    public void setAttribute(String name, Object value) { }
    public void removeAttribute(String name) { }
    public String getAuthType() { return null; }
    public Cookie[] getCookies() { return null; }
    public long getDateHeader(String name) { return -1; }
    public String getHeader(String name) { return null; }
    public Enumeration<String> getHeaders(String name) { return Collections.emptyEnumeration(); }
    public Enumeration<String> getHeaderNames() { return Collections.emptyEnumeration(); }
    public int getIntHeader(String name) { return -1; }
    public String getPathInfo() { return null; }
    public String getPathTranslated() { return null; }
    /**
     * Empty strings rather than null for the context and servlet paths, so concatenating them adds
     * nothing instead of the text "null".
     */
    public String getContextPath() { return ""; }
    public String getRemoteUser() { return null; }
    public boolean isUserInRole(String role) { return false; }
    public Principal getUserPrincipal() { return null; }
    public String getRequestedSessionId() { return null; }
    public String getServletPath() { return ""; }
    public String changeSessionId() { return null; }
    public boolean isRequestedSessionIdValid() { return false; }
    public boolean isRequestedSessionIdFromCookie() { return false; }
    public boolean isRequestedSessionIdFromURL() { return false; }
    public boolean isRequestedSessionIdFromUrl() { return false; }
    public boolean authenticate(HttpServletResponse response) { return false; }
    public void login(String username, String password) { }
    public void logout() { }
    public Collection<Part> getParts() { return Collections.emptyList(); }
    public Part getPart(String name) { return null; }
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) { return null; }
    public String getCharacterEncoding() { return null; }
    public void setCharacterEncoding(String env) { }
    public int getContentLength() { return -1; }
    public long getContentLengthLong() { return -1; }
    public String getContentType() { return null; }
    public ServletInputStream getInputStream() { return null; }
    public String getProtocol() { return "HTTP/1.1"; }
    public BufferedReader getReader() { return null; }
    public String getRemoteAddr() { return null; }
    public String getRemoteHost() { return null; }
    public Locale getLocale() { return Locale.getDefault(); }
    /**
     * Holds just the JVM default locale that getLocale returns.
     */
    public Enumeration<Locale> getLocales() { return Collections.enumeration(Collections.singletonList(getLocale())); }
    public RequestDispatcher getRequestDispatcher(String path) { return null; }
    public String getRealPath(String path) { return null; }
    public int getRemotePort() { return -1; }
    public String getLocalName() { return null; }
    public String getLocalAddr() { return null; }
    public int getLocalPort() { return -1; }
    public ServletContext getServletContext() { return null; }
    /**
     * isAsyncSupported gives false, and each of the three async entry points throws
     * IllegalStateException.
     */
    public AsyncContext startAsync() { throw new IllegalStateException(); }
    public AsyncContext startAsync(ServletRequest request, ServletResponse response) { throw new IllegalStateException(); }
    public boolean isAsyncStarted() { return false; }
    public boolean isAsyncSupported() { return false; }
    public AsyncContext getAsyncContext() { throw new IllegalStateException(); }
    public DispatcherType getDispatcherType() { return DispatcherType.REQUEST; }
}
