/*
 * Round-trips ServiceException through its JAX-RS Response form: toResponse builds the response,
 * and Mapper.fromResponse turns status, headers and body back into an exception. readBack hands
 * the mapper the response's own status, string headers and UTF-8 encoded entity, as a client would
 * receive them. The second test shows that another Throwable becomes a 500 plain-text response.
 */
package com.lanvalix.fss.destiny.rostering.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class ServiceExceptionTest {

  private static ServiceException readBack (Response response) {
    // The entity is a String in these responses, and its UTF-8 bytes act as the received body.
    byte[] body = ((String) response.getEntity()).getBytes(StandardCharsets.UTF_8);
    return new ServiceException.Mapper().fromResponse(response.getStatus(), response.getStringHeaders(), new ByteArrayInputStream(body));
  }

  @Test
  public void mapperRoundTrip () {
    // CONFLICT is 409. The two values after the message key are parameters and come back in the
    // same order.
    ServiceException sent = new ServiceException(Response.Status.CONFLICT, "Roster.already_registered", "token-1", "destiny-1");
    Response response = ServiceException.toResponse(sent, Locale.ENGLISH, new MultivaluedHashMap<String, String>());
    assertEquals("application/json", response.getHeaderString("Content-Type"));

    ServiceException received = readBack(response);
    assertEquals(409, received.getStatus());
    assertEquals("Roster.already_registered", received.getMessageKey());
    assertArrayEquals(new String[] {"token-1", "destiny-1"}, received.getMessageParameters());

    // a body that is not JSON is read as the message key
    MultivaluedMap<String, String> headers = new MultivaluedHashMap<String, String>();
    // An upper-case header name with text/plain still gives status 503 and the raw body as the
    // message key.
    headers.putSingle("CONTENT-TYPE", "text/plain; charset=UTF-8");
    ServiceException text = new ServiceException.Mapper().fromResponse(503, headers,
        new ByteArrayInputStream("Roster.unavailable".getBytes(StandardCharsets.UTF_8)));
    assertEquals(503, text.getStatus());
    assertEquals("Roster.unavailable", text.getMessageKey());
  }

  @Test
  public void otherThrowableGivesServerErrorText () {
    Response response = ServiceException.toResponse(new IllegalStateException("outer", new RuntimeException("inner")),
        Locale.ENGLISH, new MultivaluedHashMap<String, String>());
    assertEquals(500, response.getStatus());
    assertEquals("text/plain", response.getHeaderString("Content-Type"));
    // The text starts with each message of the cause chain on its own line, outer then inner, and
    // contains a stack frame of this test method.
    assertTrue(((String) response.getEntity()).startsWith("outer\ninner\n"));
    assertTrue(((String) response.getEntity()).contains("at " + ServiceExceptionTest.class.getName() + ".otherThrowableGivesServerErrorText("));
  }
}
