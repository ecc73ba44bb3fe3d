/*
 * Builds and caches one RosteringInterface client proxy in the rostering scope of ClientFactory.
 * configure sets timeouts, SSL mode and failure handling on that scope's ClientConfiguration.
 * getRosteringService creates the proxy on first use, honouring host, port and SSL-mode overrides
 * from system properties. reset discards both the configuration and the cache.
 * setRosteringInterface installs a replacement and returns the previous one.
 */
package com.lanvalix.fss.destiny.rostering.api.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.destiny.rostering.api.RosteringInterface;

import java.io.Serializable;

public class RosteringFactory {

  public static final String ALTERNATE_HOST = "rostering.alternate.host";
  public static final String ALTERNATE_PORT = "rostering.alternate.port";
  public static final String ALTERNATE_SSLMODE = "rostering.alternate.sslmode";

  public static final String SCOPE = "rostering";

  /**
   * This lock guards rosteringInterface; every method that reads or writes the field holds it.
   */
  private static final Object syncToken = new Serializable() {
    private static final long serialVersionUID = 1L;
  };

  private static RosteringInterface rosteringInterface = null;

  public static void configure () {
    ClientConfiguration config = ClientFactory.getConfiguration(SCOPE);
    config.setRefIDRequired(false);
    config.setSSLMode(SSLMode.STRICT);
    config.setCommunicationFailed_ConsecutiveErrors(3);
    config.setCommunicationConnectTimeoutMillis(5000);
    config.setCommunicationReadTimeoutMillis(5000);
    config.setCommunicationFailed_CoolDownPeriodMillis(300000);
  }

  protected static <T> T getRemoteInterface (Class<T> interfaceClass) {

    // Check for alternate configuration.
    String host = System.getProperty(ALTERNATE_HOST);
    // The port becomes -1 unless the property holds a parsable integer, as Integer.getInteger
    // yields null otherwise.
    Integer altPort = Integer.getInteger(ALTERNATE_PORT);
    int port = (altPort == null) ? -1 : altPort.intValue();
    SSLMode sslMode = null;
    String altSslMode = System.getProperty(ALTERNATE_SSLMODE);
    if (altSslMode != null) {
      // A case-insensitive name match picks the mode. With no match, sslMode stays null and the
      // value counts as absent.
      for (SSLMode mode : SSLMode.values()) {
        if (mode.name().equalsIgnoreCase(altSslMode)) {
          sslMode = mode;
          break;
        }
      }
    }

    /* Get the requested interface, using the default configuration if no alternate properties were found. */
    if (host == null && port == -1 && sslMode == null) {
      // The default configuration applies only when the host, port and SSL mode are all absent.
      return ClientFactory.getInterface(SCOPE, interfaceClass);
    } else {
      return ClientFactory.getInterface(SCOPE, interfaceClass, host, port, null, sslMode);
    }
  }

  public static void reset () {
    synchronized (syncToken) {
      // reset clears the scope's configuration together with the cached proxy, so neither outlives
      // the other.
      ClientConfiguration.destroyInstance(SCOPE);
      rosteringInterface = null;
    }
  }

  public static RosteringInterface getRosteringService () {
    synchronized (syncToken) {
      // The null check and the assignment happen under the lock, so only the first caller creates
      // the proxy.
      if (rosteringInterface == null) {
        rosteringInterface = getRemoteInterface(RosteringInterface.class);
      }
      return rosteringInterface;
    }
  }

  /**
   * Replaces the installed interface.
   *
   * @return - the original interface that was installed before setting was called.
   */
  public static RosteringInterface setRosteringInterface (RosteringInterface dri) {
    // The old and new values are exchanged atomically under the lock. A null argument makes the
    // next getRosteringService rebuild the proxy.
    synchronized (syncToken) {
      RosteringInterface original = rosteringInterface;
      rosteringInterface = dri;
      return original;
    }
  }
}
