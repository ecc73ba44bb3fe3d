// Stand-in for the maker's com.lanvalix.fsc.ws.client.ClientFactory (library not available here).
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

/**
 * Builds RESTEasy client proxies of annotated interfaces: URL = scheme://host:port + root path + the interface's
 * {@link ClientPath} + the method's path. An error status is thrown as the method's declared exception that has a
 * {@link ResponseMapper} (its nested class Mapper, or the class named exception name + "ResponseMapper"); a method
 * that returns {@link Response} gets the error response itself.
 */
public final class ClientFactory {

    private ClientFactory() {
    }

    public static ClientConfiguration getConfiguration(String scope) {
        return ClientConfiguration.getInstance(scope);
    }

    public static <T> T getInterface(String scope, Class<T> iface) {
        return getInterface(scope, iface, null, -1, null, null);
    }

    /** null host, root path or SSL mode and port -1 take the scope's value. */
    public static <T> T getInterface(String scope, Class<T> iface, String host, int port, String rootPath, SSLMode sslMode) {
        ClientConfiguration config = getConfiguration(scope);
        host = host != null ? host : config.getHost();
        port = port != -1 ? port : config.getPort();
        rootPath = rootPath != null ? rootPath : config.getRootPath();
        sslMode = sslMode != null ? sslMode : config.getSSLMode();

        ResteasyClientBuilder builder = (ResteasyClientBuilder) ResteasyClientBuilder.newBuilder();
        if (config.getCommunicationConnectTimeoutMillis() > 0) {
            builder.connectTimeout(config.getCommunicationConnectTimeoutMillis(), TimeUnit.MILLISECONDS);
        }
        if (config.getCommunicationReadTimeoutMillis() > 0) {
            builder.readTimeout(config.getCommunicationReadTimeoutMillis(), TimeUnit.MILLISECONDS);
        }
        if (sslMode == SSLMode.EASY) {
            builder.disableTrustManager().hostnameVerification(ResteasyClientBuilder.HostnameVerificationPolicy.ANY);
        }
        String scheme = sslMode == SSLMode.NONE ? "http" : "https";
        WebTarget target = builder.build().target(scheme + "://" + host + (port < 0 ? "" : ":" + port));
        if (rootPath != null && !rootPath.isEmpty()) {
            target = target.path(rootPath);
        }
        ClientPath clientPath = iface.getAnnotation(ClientPath.class);
        if (clientPath != null) {
            target = target.path(clientPath.value());
        }
        // a method with a body but no @Consumes sends JSON, the beans being Jackson beans
        final T proxy = ((ResteasyWebTarget) target).proxyBuilder(iface).defaultConsumes(MediaType.APPLICATION_JSON_TYPE).build();
        InvocationHandler handler = (p, method, args) -> {
            try {
                return method.invoke(proxy, args);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof WebApplicationException) {
                    Response response = ((WebApplicationException) cause).getResponse();
                    InputStream body;
                    try {
                        body = response.readEntity(InputStream.class);
                    } catch (IllegalStateException | ProcessingException noEntity) {
                        body = new ByteArrayInputStream(new byte[0]);
                    }
                    for (Class<?> type : method.getExceptionTypes()) {
                        ResponseMapper<?> mapper = findMapper(type);
                        if (mapper != null) {
                            throw mapper.fromResponse(response.getStatus(), response.getStringHeaders(), body);
                        }
                    }
                }
                throw cause;
            }
        };
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, handler));
    }

    private static ResponseMapper<?> findMapper(Class<?> type) {
        for (String name : new String[] {type.getName() + "$Mapper", type.getName() + "ResponseMapper"}) {
            try {
                Class<?> mapper = Class.forName(name, true, type.getClassLoader());
                if (ResponseMapper.class.isAssignableFrom(mapper)) {
                    return (ResponseMapper<?>) mapper.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException ex) {
                // not this convention
            }
        }
        return null;
    }
}
