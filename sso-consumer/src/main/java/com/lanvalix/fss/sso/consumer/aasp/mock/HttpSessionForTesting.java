/*
 * Wraps an HttpSession so that attributes set through this wrapper live in a local map and shadow
 * the wrapped session's attributes. Every other session call goes straight to the wrapped session.
 * getAttribute checks the local map first and then the wrapped session. setAttribute writes only
 * locally, and removeAttribute clears both places. Only the attribute methods check whether the
 * wrapped session is null.
 */
package com.lanvalix.fss.sso.consumer.aasp.mock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class HttpSessionForTesting implements HttpSession {

    /**
     * Attributes written through setAttribute; they take precedence over the wrapped session's
     * values for the same key.
     */
    private Map<String, Object> testAttributes = new HashMap<String, Object>();

    private HttpSession realSession;

    /**
     * Kept private so instances are created only through the wrapping constructor.
     */
    private HttpSessionForTesting() {
        super();
    }

    public HttpSessionForTesting(HttpSession realSession) {
        this();
        this.realSession = realSession;
    }

    /**
     * A key stored locally with a null value counts as absent, so after setAttribute("k", null)
     * this falls through to the wrapped session's "k".
     */
    public Object getAttribute(String key) {
        Object obj = this.testAttributes.get(key);
        if (obj == null && this.realSession != null) {
            obj = this.realSession.getAttribute(key);
        }
        return obj;
    }

    /**
     * Names from both sources are concatenated without removing duplicates, so a key set in both
     * places appears twice.
     */
    public Enumeration getAttributeNames() {
        List<String> list = new ArrayList<String>(this.testAttributes.keySet());
        if (this.realSession != null) {
            list.addAll(Collections.list(this.realSession.getAttributeNames()));
        }
        return Collections.enumeration(list);
    }

    public long getCreationTime() {
        return this.realSession.getCreationTime();
    }

    public String getId() {
        return this.realSession.getId();
    }

    public long getLastAccessedTime() {
        return this.realSession.getLastAccessedTime();
    }

    public int getMaxInactiveInterval() {
        return this.realSession.getMaxInactiveInterval();
    }

    public ServletContext getServletContext() {
        return this.realSession.getServletContext();
    }

    public HttpSessionContext getSessionContext() {
        return this.realSession.getSessionContext();
    }

    /**
     * Reads only the wrapped session, so values put through setAttribute are not seen here.
     */
    public Object getValue(String key) {
        return this.realSession.getValue(key);
    }

    public String[] getValueNames() {
        return this.realSession.getValueNames();
    }

    public void invalidate() {
        this.realSession.invalidate();
    }

    public boolean isNew() {
        return this.realSession.isNew();
    }

    public void putValue(String key, Object value) {
        this.realSession.putValue(key, value);
    }

    /**
     * Removing from both places keeps a wrapped value from reappearing once its local shadow is
     * gone.
     */
    public void removeAttribute(String key) {
        this.testAttributes.remove(key);
        if (this.realSession != null) {
            this.realSession.removeAttribute(key);
        }
    }

    public void removeValue(String key) {
        this.realSession.removeValue(key);
    }

    /**
     * The wrapped session is left unchanged.
     */
    public void setAttribute(String key, Object value) {
        this.testAttributes.put(key, value);
    }

    public void setMaxInactiveInterval(int interval) {
        this.realSession.setMaxInactiveInterval(interval);
    }
}
