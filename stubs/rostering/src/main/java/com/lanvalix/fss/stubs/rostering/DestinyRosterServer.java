// Stand-in for Destiny's roster service (/roster/app/v1/members; not available here).
package com.lanvalix.fss.stubs.rostering;

import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** HTTPS on 127.0.0.1 (self-signed key): answers the members it holds for an access token as JSON, 401 for an unknown token. */
public class DestinyRosterServer {
    private final Map<String, List<Map<String, String>>> members = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private final MockResteasyServer server;

    public DestinyRosterServer(int basePort) throws Exception {
        server = new MockResteasyServer(basePort, "/rostering-standin.jks", "changeit");
        server.addSingletonResource(this, "/roster/app/v1");
    }

    public int getPort() {
        return server.getPort();
    }

    public void tearDown() {
        server.tearDown();
    }

    /** Adds a member to the roster that the access token reads. */
    public void addMember(String accessToken, String id, String firstName, String lastName) {
        Map<String, String> member = new LinkedHashMap<String, String>();
        member.put("id", id);
        member.put("firstName", firstName);
        member.put("lastName", lastName);
        members.computeIfAbsent(accessToken, token -> new ArrayList<Map<String, String>>()).add(member);
    }

    @GET
    @Path("/members")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getMembers(@QueryParam("accessToken") String accessToken) {
        List<Map<String, String>> roster = accessToken == null ? null : members.get(accessToken);
        if (roster == null) {
            return Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).entity("unknown access token: " + accessToken).build();
        }
        return Response.ok(new ArrayList<Map<String, String>>(roster)).build();
    }
}
