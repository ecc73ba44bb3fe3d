// Stand-in for the maker's com.lanvalix.fsc.ws.client.mock.MockResteasyServer (library not available here).
package com.lanvalix.fsc.ws.client.mock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.providers.RegisterBuiltin;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.metadata.ResourceBuilder;

/**
 * An HTTP(S) server on 127.0.0.1 (from the base port up to the first free one), serving once constructed. Every request
 * goes through {@link #processRequest(MockRequest)}, which by default dispatches to the JAX-RS singletons mounted with
 * {@link #addSingletonResource(Object, String)} below the root path.
 */
public class MockResteasyServer {
    private static final int MAX_PORT_TRIES = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ResteasyProviderFactory providerFactory = new ResteasyProviderFactory();
    private final SynchronousDispatcher dispatcher;
    private final ResourceBuilder resourceBuilder = new ResourceBuilder() {
        @Override
        protected ResourceClassBuilder buildRootResource(Class<?> root, String path) {
            // the mount path replaces any type-level @Path
            return super.buildRootResource(root, "/");
        }
    };
    private String rootPath = "/";
    private String hostName = "127.0.0.1";

    public MockResteasyServer(int basePort) throws Exception {
        this(basePort, null, null);
    }

    /** HTTPS with the JKS keystore classpath resource (one password for store and key); HTTP when it is null. */
    public MockResteasyServer(int basePort, String keystoreResource, String keystorePassword) throws Exception {
        RegisterBuiltin.register(providerFactory);
        dispatcher = new SynchronousDispatcher(providerFactory);
        SSLContext sslContext = null;
        if (keystoreResource != null) {
            char[] password = keystorePassword == null ? null : keystorePassword.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = getClass().getResourceAsStream(keystoreResource)) {
                if (in == null) {
                    throw new IOException("Keystore resource not found: " + keystoreResource);
                }
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
        }
        HttpServer bound = null;
        for (int port = basePort; bound == null; port++) {
            try {
                InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
                if (sslContext == null) {
                    bound = HttpServer.create(address, 0);
                } else {
                    HttpsServer https = HttpsServer.create(address, 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
                    bound = https;
                }
            } catch (BindException ex) {
                if (port >= basePort + MAX_PORT_TRIES) {
                    throw ex;
                }
            }
        }
        server = bound;
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public void addSingletonResource(Object resource, String path) {
        dispatcher.getRegistry().addSingletonResource(resource, resourceBuilder.getRootResourceFromAnnotations(resource.getClass()), path);
    }

    public void addExceptionMapper(ExceptionMapper<?> mapper) {
        providerFactory.registerProviderInstance(mapper);
    }

    public void setRootPath(String rootPath) {
        String root = rootPath == null ? "" : rootPath.trim();
        root = root.startsWith("/") ? root : "/" + root;
        this.rootPath = root.length() > 1 && root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }

    /** The host name used in the URIs of dispatched requests (the server binds 127.0.0.1). */
    public void setHostName(String host) {
        this.hostName = host;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void tearDown() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers a request with a whole raw HTTP response (see {@link #wrapInHttpResponse}); null gives a 404. */
    public byte[] processRequest(MockRequest request) {
        try {
            String base = (server instanceof HttpsServer ? "https" : "http") + "://" + hostName + ":" + getPort()
                    + (rootPath.equals("/") ? "" : rootPath);
            String query = request.getQueryParams().isEmpty() ? "" : "?" + request.getQueryParams();
            MockHttpRequest httpRequest = MockHttpRequest.create(request.getMethod(), new URI(base + request.getPath() + query), new URI(base + "/"));
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    httpRequest.header(header.getKey(), value);
                }
            }
            httpRequest.content(request.getBody());
            MockHttpResponse httpResponse = new MockHttpResponse();
            dispatcher.invoke(httpRequest, httpResponse);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<Object>> header : httpResponse.getOutputHeaders().entrySet()) {
                StringBuilder value = new StringBuilder();
                for (Object v : header.getValue()) {
                    value.append(value.length() == 0 ? "" : ",").append(providerFactory.toHeaderString(v));
                }
                headers.put(header.getKey(), value.toString());
            }
            return wrapInHttpResponse(httpResponse.getOutput(), httpResponse.getStatus(), headers);
        } catch (Exception ex) {
            return wrapInHttpResponse(String.valueOf(ex).getBytes(StandardCharsets.UTF_8), 500, new HashMap<String, String>());
        }
    }

    /** A raw HTTP/1.1 response: status line, the headers (Content-Length added if missing), blank line, body. */
    protected byte[] wrapInHttpResponse(byte[] body, int status, Map<String, String> headers) {
        byte[] content = body == null ? new byte[0] : body;
        Response.Status known = Response.Status.fromStatusCode(status);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(known == null ? "" : known.getReasonPhrase()).append("\r\n");
        Map<String, String> all = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        all.putAll(headers);
        all.putIfAbsent("Content-Length", String.valueOf(content.length));
        for (Map.Entry<String, String> header : all.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(content);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            if (!rootPath.equals("/")) {
                if (!path.equals(rootPath) && !path.startsWith(rootPath + "/")) {
                    send(exchange, wrapInHttpResponse(null, 404, new HashMap<String, String>()));
                    return;
                }
                path = path.substring(rootPath.length());
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(exchange.getRequestHeaders());
            byte[] raw = processRequest(new MockRequest(exchange.getRequestMethod(), path.isEmpty() ? "/" : path, uri.getRawQuery(), headers, body));
            if (raw == null) {
                raw = wrapInHttpResponse(null, 404, new HashMap<String, String>());
            }
            send(exchange, raw);
        } finally {
            exchange.close();
        }
    }

    /** Writes a raw HTTP response through the exchange. */
    private void send(HttpExchange exchange, byte[] raw) throws IOException {
        int end = 0;
        while (end + 3 < raw.length && !(raw[end] == '\r' && raw[end + 1] == '\n' && raw[end + 2] == '\r' && raw[end + 3] == '\n')) {
            end++;
        }
        String[] lines = new String(raw, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
        int status = Integer.parseInt(lines[0].split(" ")[1]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            String name = lines[i].substring(0, colon).trim();
            if (!name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) {
                exchange.getResponseHeaders().add(name, lines[i].substring(colon + 1).trim());
            }
        }
        byte[] content = Arrays.copyOfRange(raw, Math.min(end + 4, raw.length), raw.length);
        boolean empty = content.length == 0 || status == 204 || status == 304 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : content.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }
}
