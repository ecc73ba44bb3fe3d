/*
 * Starts two local servers and points each client at one of them. The rostering client is pointed
 * through its scope's ClientConfiguration, and the Destiny roster client through the alternate
 * host and port system properties. Each factory's configure() runs first, and its address is set
 * afterwards. Static servers and configuration are shared by all tests, and stop undoes them in
 * reverse: properties, factories, then servers.
 */
package com.lanvalix.fss.destiny.rostering.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fss.destiny.rostering.api.clientside.impl.DestinyRosteringFactory;
import com.lanvalix.fss.destiny.rostering.api.data.DestinyMember;
import com.lanvalix.fss.destiny.rostering.api.impl.RosteringFactory;
import com.lanvalix.fss.stubs.rostering.DestinyRosterServer;
import com.lanvalix.fss.stubs.rostering.RosteringAppServer;

import java.util.List;

import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rostering clients against the stand-ins over HTTPS (SSL STRICT from configure(), the stand-ins' keystore
 * trusted through javax.net.ssl.trustStore in the pom): the rostering application through its scope configuration,
 * Destiny's roster service through the alternate properties.
 */
public class RosteringClientsTest {

  private static RosteringAppServer app;
  private static DestinyRosterServer destiny;

  @BeforeClass
  public static void start () throws Exception {
    // Fixed ports, but the clients are given getPort() from each server, so they follow whatever
    // the servers report.
    app = new RosteringAppServer(8886);
    destiny = new DestinyRosterServer(8888);
    // Both members sit under token-1 in this order, which membersOfKnownToken relies on when it
    // expects m1 first and Kim second.
    destiny.addMember("token-1", "m1", "Ann", "Lee");
    destiny.addMember("token-1", "m2", "Bo", "Kim");

    RosteringFactory.configure();
    ClientConfiguration config = ClientFactory.getConfiguration(RosteringFactory.SCOPE);
    config.setHost("127.0.0.1");
    config.setPort(app.getPort());

    DestinyRosteringFactory.configure();
    System.setProperty(DestinyRosteringFactory.ALTERNATE_HOST, "127.0.0.1");
    System.setProperty(DestinyRosteringFactory.ALTERNATE_PORT, String.valueOf(destiny.getPort()));
  }

  @AfterClass
  public static void stop () {
    System.clearProperty(DestinyRosteringFactory.ALTERNATE_HOST);
    System.clearProperty(DestinyRosteringFactory.ALTERNATE_PORT);
    // Resets both factories and tears down both servers after the properties are cleared.
    RosteringFactory.reset();
    DestinyRosteringFactory.reset();
    app.tearDown();
    destiny.tearDown();
  }

  @Test
  public void configureChecksCertificates () {
    assertEquals(SSLMode.STRICT, ClientFactory.getConfiguration(RosteringFactory.SCOPE).getSSLMode());
    assertEquals(SSLMode.STRICT, ClientFactory.getConfiguration(DestinyRosteringFactory.SCOPE).getSSLMode());
  }

  @Test
  public void registerThenUnregister () throws Exception {
    RosteringInterface rostering = RosteringFactory.getRosteringService();

    // After register the server maps token-1 to destiny-1, and unregister empties that map again.
    Response registered = rostering.register("token-1", "destiny-1");
    assertEquals(200, registered.getStatus());
    assertEquals("destiny-1", app.getRegistered().get("token-1"));

    Response unregistered = rostering.unregister("token-1");
    assertEquals(200, unregistered.getStatus());
    assertTrue(app.getRegistered().isEmpty());
  }

  @Test
  public void membersOfKnownToken () throws Exception {
    List<DestinyMember> members = DestinyRosteringFactory.getDestinyRosteringService().getMembers("token-1");
    assertEquals(2, members.size());
    assertEquals("m1", members.get(0).getId());
    assertEquals("Ann", members.get(0).getFirstName());
    assertEquals("Kim", members.get(1).getLastName());
  }

  @Test
  public void unknownTokenArrivesAsDeclaredException () {
    try {
      // The server answers an unknown token with 401 and a message. The client raises a
      // WebServiceException carrying both instead of returning a list.
      DestinyRosteringFactory.getDestinyRosteringService().getMembers("no-such-token");
      fail("expected WebServiceException");
    } catch (WebServiceException ex) {
      assertEquals(401, ex.getStatus());
      assertEquals("unknown access token: no-such-token", ex.getMessage());
    }
  }
}
