// Stand-in for the maker's com.lanvalix.fsc.ws.client.ClientConfiguration (library not available here).
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Connection settings of one client scope; one instance per scope name. */
public class ClientConfiguration {
    private static final Map<String, ClientConfiguration> instances = new ConcurrentHashMap<String, ClientConfiguration>();

    private String host;
    private int port = -1;
    private String rootPath;
    private SSLMode sslMode = SSLMode.NONE;
    private int connectTimeoutMillis;
    private int readTimeoutMillis;
    private int consecutiveErrors;
    private int coolDownPeriodMillis;
    private boolean refIDRequired;
    private ApplicationIdentity appIdentity;

    public static ClientConfiguration getInstance(String scope) {
        return instances.computeIfAbsent(scope, s -> new ClientConfiguration());
    }

    public static void destroyInstance(String scope) {
        instances.remove(scope);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public SSLMode getSSLMode() {
        return sslMode;
    }

    public void setSSLMode(SSLMode mode) {
        this.sslMode = mode;
    }

    public int getCommunicationConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setCommunicationConnectTimeoutMillis(int millis) {
        this.connectTimeoutMillis = millis;
    }

    public int getCommunicationReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public void setCommunicationReadTimeoutMillis(int millis) {
        this.readTimeoutMillis = millis;
    }

    public void setCommunicationFailed_ConsecutiveErrors(int errors) {
        this.consecutiveErrors = errors;
    }

    public void setCommunicationFailed_CoolDownPeriodMillis(int millis) {
        this.coolDownPeriodMillis = millis;
    }

    public void setRefIDRequired(boolean refIDRequired) {
        this.refIDRequired = refIDRequired;
    }

    public void setAppIdentity(ApplicationIdentity appIdentity) {
        this.appIdentity = appIdentity;
    }
}
