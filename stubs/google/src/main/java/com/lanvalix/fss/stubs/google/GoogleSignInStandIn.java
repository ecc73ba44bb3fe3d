// Stand-in for Google's sign-in: authorization page, OAuth token endpoint and Plus people/me (not available here).
package com.lanvalix.fss.stubs.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, over HTTPS on 127.0.0.1:443, what Google's sign-in serves for the account signed in
 * to the browser: the authorization page (/o/oauth2/auth), the token endpoint (/token) and the
 * Plus profile (/plus/v1/people/me). The certificate in
 * google-standin.jks is issued for accounts.google.com, oauth2.googleapis.com,
 * www.googleapis.com, localhost and 127.0.0.1.
 */
public class GoogleSignInStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final String email;
    private final String givenName;
    private final String familyName;

    public GoogleSignInStandIn(String email, String givenName, String familyName) throws Exception {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = GoogleSignInStandIn.class.getResourceAsStream("/google-standin.jks")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/o/oauth2/auth", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/plus/v1/people/me", this::me);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user grants access: back to redirect_uri with a new code and the same state. */
    private void authorize(HttpExchange ex) throws IOException {
        // Google's page signs the user in, asks for consent, and rejects a redirect_uri not
        // registered for the client. This stub checks none of that: it redirects at once and
        // ignores client_id and scope.
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || !"code".equals(query.get("response_type"))) {
            send(ex, 400, "text/plain", "Error 400: invalid_request");
            return;
        }
        String code = "4/" + UUID.randomUUID();
        codes.add(code);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code);
        if (query.containsKey("state")) {
            location += "&state=" + encode(query.get("state"));
        }
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", "");
    }

    /** A code this stand-in issued (once) gives an access token; anything else an OAuth error. */
    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String code = form.get("code");
        // Only grant_type and code are checked here. Google's token endpoint also requires and
        // verifies client_id, client_secret and redirect_uri.
        if (!"authorization_code".equals(form.get("grant_type")) || code == null || !codes.remove(code)) {
            send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
            return;
        }
        String token = "ya29." + UUID.randomUUID();
        // Google's access tokens expire, but tokens here stay valid until the stub stops, whatever
        // expires_in says.
        tokens.add(token);
        send(ex, 200, "application/json", "{\"access_token\":\"" + token
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3599}");
    }

    /** The Plus profile of the account, for a valid bearer token. */
    private void me(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            send(ex, 401, "application/json",
                    "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
            return;
        }
        // The profile id is derived from the email's hash, whereas Google assigns its own account
        // id.
        String id = Integer.toUnsignedString(email.hashCode());
        send(ex, 200, "application/json", "{\"id\":" + json(id)
                + ",\"displayName\":" + json(givenName + " " + familyName)
                + ",\"name\":{\"givenName\":" + json(givenName) + ",\"familyName\":" + json(familyName) + "}"
                + ",\"image\":{\"url\":" + json("https://lh3.googleusercontent.com/" + id + "/photo.jpg") + "}"
                + ",\"url\":" + json("https://plus.google.com/" + id)
                + ",\"emails\":[{\"value\":" + json(email) + ",\"type\":\"account\"}]}");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
