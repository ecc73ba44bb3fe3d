/*
 * Unit tests, run without any server, for Aasp's static helpers (GUIDs, message texts, ${...}
 * property expansion, parameter checks) and for how ServiceException turns into an HTTP response
 * and back, including the plain-text 500 answer for any other exception.
 */
package com.lanvalix.fss.aasp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.junit.Test;

/**
 * Aasp utilities, messages and ServiceException payloads.
 */
public class AaspTest {

	@Test
	public void utilitiesAndMessages() {
		String guid = Aasp.makeGUID();
		assertTrue(guid.matches("[0-9a-f]{32}"));
		assertNotEquals(guid, Aasp.makeGUID());
		assertEquals("Provider p1 not found.", AaspMessages.format("Aasp.error_provider_not_found", "p1"));
	}

	@Test
	public void propertyTokenized() {
		Properties props = new Properties();
		props.setProperty("a", "x${b}y");
		props.setProperty("b", "${c}!");
		props.setProperty("c", "z");
		props.setProperty("d", "${missing}");
		props.setProperty("loop", "${loop}");
		// a expands b, which in turn expands c, so nested references resolve fully: x + (z + !) +
		// y gives xz!y.
		assertEquals("xz!y", Aasp.getPropertyTokenized(props, "a"));
		// A reference to an unknown key is kept as its literal placeholder instead of failing or
		// turning empty.
		assertEquals("${missing}", Aasp.getPropertyTokenized(props, "d"));
		try {
			// A key that refers to itself cannot be resolved by expansion, so a RuntimeException
			// with the recursion-limit message is expected.
			Aasp.getPropertyTokenized(props, "loop");
			fail();
		} catch (RuntimeException ex) {
			assertEquals("Recursion limit reached while resolving property loop.", ex.getMessage());
		}
	}

	@Test
	public void validateParams() {
		// Arguments alternate name and value; null means that every value is present.
		assertNull(Aasp.validateParams("a", "1", "b", "2"));
		// A value of only spaces counts as missing, like null, and the missing names are joined by
		// commas in argument order.
		assertEquals("b,c must be supplied.", Aasp.validateParams("a", "1", "b", " ", "c", null));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void serviceExceptionPayload() throws Exception {
		MultivaluedMap<String, String> headers = new MultiValuedMapImpl<String, String>();
		ServiceException.Mapper mapper = new ServiceException.Mapper();
		Response response = mapper.mapToResponse(new ServiceException(404, "Aasp.error_parent_not_owner", "p1", "c1"), Locale.ENGLISH, headers);
		// The mapped response's content type is copied into the headers so that fromResponse sees
		// it as a client would.
		headers.add("Content-Type", response.getMediaType().toString());
		// Reading the entity back as UTF-8 bytes checks that status, key and both parameters
		// survive the round trip and that the message text is rebuilt from the key.
		ServiceException back = mapper.fromResponse(response.getStatus(), headers, new ByteArrayInputStream(((String) response.getEntity()).getBytes("UTF-8")));
		assertEquals(404, back.getStatus());
		assertEquals("Aasp.error_parent_not_owner", back.getMessageKey());
		assertArrayEquals(new String[] { "p1", "c1" }, back.getMessageParameters());
		assertEquals("Registration p1 is not the parent of registration c1.", back.getMessage());

		// Any exception other than ServiceException becomes a plain-text 500: its message, then
		// the cause's message, then a stack trace that contains this test method's frame.
		Response other = ServiceException.toResponse(new IllegalStateException("boom", new RuntimeException("cause")), Locale.ENGLISH, headers);
		assertEquals(500, other.getStatus());
		assertEquals("text/plain", other.getMediaType().toString());
		assertTrue(((String) other.getEntity()).startsWith("boom\ncause\n"));
		assertTrue(((String) other.getEntity()).contains("at " + AaspTest.class.getName() + ".serviceExceptionPayload("));
	}
}
