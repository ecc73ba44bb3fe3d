// Stand-in for the rostering application's web service (/app/v1 register and unregister; not available here).
package com.lanvalix.fss.stubs.rostering;

import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** HTTPS on 127.0.0.1 (self-signed key): registers access tokens with their Destiny context and keeps who is registered. */
public class RosteringAppServer {
    private final Map<String, String> registered = new ConcurrentHashMap<String, String>();
    private final MockResteasyServer server;

    public RosteringAppServer(int basePort) throws Exception {
        server = new MockResteasyServer(basePort, "/rostering-standin.jks", "changeit");
        server.addSingletonResource(this, "/app/v1");
    }

    public int getPort() {
        return server.getPort();
    }

    /** Access token to Destiny context of each registration. */
    public Map<String, String> getRegistered() {
        return Collections.unmodifiableMap(registered);
    }

    public void tearDown() {
        server.tearDown();
    }

    @GET
    @Path("/register")
    @Produces(MediaType.TEXT_PLAIN)
    public Response register(@QueryParam("accessToken") String accessToken, @QueryParam("destinyContext") String destinyContext) {
        registered.put(accessToken, destinyContext);
        return Response.ok("registered " + accessToken + " for " + destinyContext).build();
    }

    @GET
    @Path("/unregister")
    @Produces(MediaType.TEXT_PLAIN)
    public Response unregister(@QueryParam("accessToken") String accessToken) {
        if (accessToken == null || registered.remove(accessToken) == null) {
            return Response.status(Response.Status.NOT_FOUND).entity("not registered: " + accessToken).build();
        }
        return Response.ok("unregistered " + accessToken).build();
    }
}
