// Stand-in for the maker's com.lanvalix.fsc.crypto.oauth.OAuthSignatureBuilder (library not available here).
package com.lanvalix.fsc.crypto.oauth;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0a (RFC 5849) HMAC-SHA1 signatures, one-legged (empty token secret). */
public class OAuthSignatureBuilder {

    /** One request parameter. */
    public static class ParameterVO {
        private final String key;
        private final String value;

        public ParameterVO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** RFC 3986 percent-encoding (unreserved characters kept). */
    static String encode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : (value == null ? "" : value).getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", (int) c));
            }
        }
        return out.toString();
    }

    /** The parameters of a URL query (form-decoded); empty for null. */
    static List<ParameterVO> parseQuery(String query) {
        List<ParameterVO> params = new ArrayList<ParameterVO>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.add(new ParameterVO(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
                }
            }
        }
        return params;
    }

    /** Base string URI: lower-case scheme and host, default port dropped, no query or fragment. */
    static String baseUri(String url) {
        URI uri = URI.create(url);
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        boolean defaultPort = port == -1 || (port == 80 && "http".equals(scheme)) || (port == 443 && "https".equals(scheme));
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return scheme + "://" + uri.getHost().toLowerCase(Locale.ROOT) + (defaultPort ? "" : ":" + port) + path;
    }

    /**
     * The HMAC-SHA1 signature (standard Base64) of a request: the URL's query parameters and the given
     * parameters are signed, except oauth_signature and realm.
     */
    static String sign(String method, String url, List<ParameterVO> params, OAuthSecret secret) throws Exception {
        List<String[]> pairs = new ArrayList<String[]>();
        List<ParameterVO> all = parseQuery(URI.create(url).getRawQuery());
        all.addAll(params);
        for (ParameterVO p : all) {
            if (!"oauth_signature".equals(p.getKey()) && !"realm".equals(p.getKey())) {
                pairs.add(new String[] {encode(p.getKey()), encode(p.getValue())});
            }
        }
        pairs.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder normalized = new StringBuilder();
        for (String[] p : pairs) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        }
        String base = method.toUpperCase(Locale.ROOT) + "&" + encode(baseUri(url)) + "&" + encode(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(secret.getSecret()) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }
}
