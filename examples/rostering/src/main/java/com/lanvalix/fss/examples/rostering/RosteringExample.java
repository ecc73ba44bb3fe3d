package com.lanvalix.fss.examples.rostering;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fss.destiny.rostering.api.RosteringInterface;
import com.lanvalix.fss.destiny.rostering.api.clientside.impl.DestinyRosteringFactory;
import com.lanvalix.fss.destiny.rostering.api.data.DestinyMember;
import com.lanvalix.fss.destiny.rostering.api.impl.RosteringFactory;
import com.lanvalix.fss.stubs.rostering.DestinyRosterServer;
import com.lanvalix.fss.stubs.rostering.RosteringAppServer;

import javax.ws.rs.core.Response;

/**
 * Registers an access token with the rostering application, lists the Destiny roster it reads and
 * unregisters it, against the stand-ins over HTTPS.
 */
public class RosteringExample {

  public static void main (String[] args) throws Exception {
    RosteringAppServer app = new RosteringAppServer(8886);
    DestinyRosterServer destiny = new DestinyRosterServer(8888);
    // Both members are filed under example-token, the same token that register, getMembers and
    // unregister use below.
    destiny.addMember("example-token", "1001", "Ada", "Lovelace");
    destiny.addMember("example-token", "1002", "Alan", "Turing");
    try {
      RosteringFactory.configure();
      ClientConfiguration rostering = ClientFactory.getConfiguration(RosteringFactory.SCOPE);
      rostering.setHost("127.0.0.1");
      // The port is read from the server object rather than repeating 8886 here.
      rostering.setPort(app.getPort());
      DestinyRosteringFactory.configure();
      ClientConfiguration roster = ClientFactory.getConfiguration(DestinyRosteringFactory.SCOPE);
      roster.setHost("127.0.0.1");
      roster.setPort(destiny.getPort());

      RosteringInterface service = RosteringFactory.getRosteringService();
      Response registered = service.register("example-token", "destiny-example");
      // readEntity consumes the body. A JAX-RS Response that is not buffered can be read only
      // once.
      System.out.println("register: " + registered.getStatus() + " " + registered.readEntity(String.class));

      for (DestinyMember member : DestinyRosteringFactory.getDestinyRosteringService().getMembers("example-token")) {
        System.out.println("member: " + member.getId() + " " + member.getFirstName() + " " + member.getLastName());
      }

      Response unregistered = service.unregister("example-token");
      System.out.println("unregister: " + unregistered.getStatus() + " " + unregistered.readEntity(String.class));
    } finally {
      app.tearDown();
      destiny.tearDown();
    }
  }
}
