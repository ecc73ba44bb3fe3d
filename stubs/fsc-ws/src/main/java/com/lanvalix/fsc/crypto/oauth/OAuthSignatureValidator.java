// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.OAuthSignatureValidator (library not available here).
package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder.ParameterVO;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Checks the OAuth 1.0a HMAC-SHA1 signature and timestamp of a request. */
public class OAuthSignatureValidator {

    private static final Pattern HEADER_PARAM = Pattern.compile("([^\\s=,]+)\\s*=\\s*\"([^\"]*)\"");
    private static final String[] REQUIRED = {"oauth_consumer_key", "oauth_signature_method", "oauth_timestamp", "oauth_nonce", "oauth_signature"};

    /** A received request: method, full URL with query, Authorization header (may be null) and its form/query parameters. */
    public static class RequestVO {
        private final String method;
        private final String url;
        private final String authorizationHeader;
        private final Map<String, String[]> params;

        public RequestVO(String method, String fullUrlWithQuery, String authorizationHeader, Map<String, String[]> params) {
            this.method = method;
            this.url = fullUrlWithQuery;
            this.authorizationHeader = authorizationHeader;
            this.params = params;
        }

        /** All parameters: Authorization header (OAuth scheme, without realm), URL query, then the parameter map; each once. */
        private List<ParameterVO> getParameters() {
            List<ParameterVO> all = new ArrayList<ParameterVO>();
            if (authorizationHeader != null && authorizationHeader.trim().regionMatches(true, 0, "OAuth ", 0, 6)) {
                Matcher m = HEADER_PARAM.matcher(authorizationHeader.trim().substring(6));
                while (m.find()) {
                    if (!"realm".equals(m.group(1))) {
                        all.add(new ParameterVO(decode(m.group(1)), decode(m.group(2))));
                    }
                }
            }
            Set<String> seen = new LinkedHashSet<String>();
            for (ParameterVO p : OAuthSignatureBuilder.parseQuery(url == null ? null : URI.create(url).getRawQuery())) {
                all.add(p);
                seen.add(p.getKey() + "=" + p.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, String[]> entry : params.entrySet()) {
                    for (String value : entry.getValue()) {
                        // a servlet-style map also holds the query parameters
                        if (!seen.remove(entry.getKey() + "=" + value)) {
                            all.add(new ParameterVO(entry.getKey(), value));
                        }
                    }
                }
            }
            return all;
        }

        /** The first value of a parameter, or null. */
        public String getParameter(String name) {
            return value(getParameters(), name);
        }

        private static String decode(String text) {
            return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    /** 200 when valid; else 400 (missing or unsupported oauth_* parameters) or 401 (signature or timestamp). */
    public static class ValidationResult {
        private final int httpStatusCode;
        private final String httpMessage;

        private ValidationResult(int httpStatusCode, String httpMessage) {
            this.httpStatusCode = httpStatusCode;
            this.httpMessage = httpMessage;
        }

        public int getHttpStatusCode() {
            return httpStatusCode;
        }

        public String getHttpMessage() {
            return httpMessage;
        }
    }

    private final OAuthSecret secret;
    private final ValidationOptions options;

    public OAuthSignatureValidator(OAuthSecret secret, ValidationOptions options) {
        this.secret = secret;
        this.options = options;
    }

    public ValidationResult validate(RequestVO request) {
        List<ParameterVO> params = request.getParameters();
        StringBuilder missing = new StringBuilder();
        for (String name : REQUIRED) {
            if (value(params, name) == null) {
                missing.append(missing.length() == 0 ? "" : ", ").append(name);
            }
        }
        if (missing.length() > 0) {
            return new ValidationResult(400, "Missing OAuth parameters: " + missing);
        }
        if (!"HMAC-SHA1".equals(value(params, "oauth_signature_method"))) {
            return new ValidationResult(400, "Unsupported OAuth signature method: " + value(params, "oauth_signature_method"));
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(value(params, "oauth_timestamp"));
        } catch (NumberFormatException ex) {
            return new ValidationResult(401, "Invalid OAuth timestamp");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > options.getNonceTimestampWindowMinutes() * 60L) {
            return new ValidationResult(401, "OAuth timestamp outside the allowed window");
        }
        byte[] signature = value(params, "oauth_signature").getBytes(StandardCharsets.UTF_8);
        for (String url : urls(request.url)) {
            try {
                String expected = OAuthSignatureBuilder.sign(request.method, url, params, secret);
                if (MessageDigest.isEqual(signature, expected.getBytes(StandardCharsets.UTF_8))) {
                    return new ValidationResult(200, "OK");
                }
            } catch (Exception ex) {
                return new ValidationResult(401, "Invalid OAuth signature");
            }
        }
        return new ValidationResult(401, "Invalid OAuth signature");
    }

    /** The first value of a parameter, or null. */
    private static String value(List<ParameterVO> params, String name) {
        for (ParameterVO p : params) {
            if (p.getKey().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    /** The URL with its query removed (params already hold it); without strict matching also the other scheme and trailing slash. */
    private List<String> urls(String fullUrl) {
        List<String> urls = new ArrayList<String>();
        String url = OAuthSignatureBuilder.baseUri(fullUrl);
        urls.add(url);
        if (!options.isStrictSignatureMatching()) {
            String other = url.startsWith("https:") ? "http:" + url.substring(6) : "https:" + url.substring(5);
            String slash = url.endsWith("/") ? url.substring(0, url.length() - 1) : url + "/";
            urls.add(other);
            urls.add(slash);
            urls.add(slash.startsWith("https:") ? "http:" + slash.substring(6) : "https:" + slash.substring(5));
        }
        return urls;
    }
}
