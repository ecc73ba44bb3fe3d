// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.OAuthLaunchBuilder (library not available here).
package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder.ParameterVO;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Builds an OAuth 1.0a (HMAC-SHA1) signed, self-submitting launch form. */
public class OAuthLaunchBuilder {

    public enum Method {
        GET, POST
    }

    private final String consumerKey;
    private final OAuthSecret secret;
    private final List<ParameterVO> parameters = new ArrayList<ParameterVO>();
    private String uri;
    private Method method = Method.POST;

    public OAuthLaunchBuilder(String consumerKey, OAuthSecret secret) {
        this.consumerKey = consumerKey;
        this.secret = secret;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void addParameter(String name, String value) {
        parameters.add(new ParameterVO(name, value));
    }

    /** Adds the oauth_* parameters, signs them with the parameters and the URI's query, and renders the form. */
    public String buildHTML() throws EncryptionException {
        List<ParameterVO> params = new ArrayList<ParameterVO>(parameters);
        params.add(new ParameterVO("oauth_consumer_key", consumerKey));
        params.add(new ParameterVO("oauth_signature_method", "HMAC-SHA1"));
        params.add(new ParameterVO("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        params.add(new ParameterVO("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
        params.add(new ParameterVO("oauth_version", "1.0"));
        String action = uri;
        try {
            params.add(new ParameterVO("oauth_signature", OAuthSignatureBuilder.sign(method.name(), uri, params, secret)));
            String query = URI.create(uri).getRawQuery();
            if (method == Method.GET && query != null) {
                // a GET form replaces the action's query with its fields
                params.addAll(0, OAuthSignatureBuilder.parseQuery(query));
                action = uri.substring(0, uri.indexOf('?'));
            }
        } catch (Exception ex) {
            throw new EncryptionException("Failed to sign the launch", ex);
        }
        return toHTML(action, params, method == Method.GET ? "get" : "post");
    }

    /** A self-submitting POST form carrying the parameters as hidden fields (nothing is signed). */
    public static String toHTML(String actionUrl, List<ParameterVO> params) {
        return toHTML(actionUrl, params, "post");
    }

    private static String toHTML(String actionUrl, List<ParameterVO> params, String method) {
        StringBuilder html = new StringBuilder("<html>\n<head><title>Launch</title></head>\n<body onload=\"document.forms[0].submit();\">\n");
        html.append("<form method=\"").append(method).append("\" action=\"").append(escape(actionUrl))
                .append("\" enctype=\"application/x-www-form-urlencoded\">\n");
        for (ParameterVO p : params) {
            html.append("<input type=\"hidden\" name=\"").append(escape(p.getKey())).append("\" value=\"").append(escape(p.getValue())).append("\"/>\n");
        }
        html.append("<noscript><input type=\"submit\" value=\"Continue\"/></noscript>\n</form>\n</body>\n</html>\n");
        return html.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
