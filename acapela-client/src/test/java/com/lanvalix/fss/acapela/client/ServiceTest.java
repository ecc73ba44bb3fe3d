/*
 * Drives the Service interface as a RESTEasy proxy against an AcapelaServer on port 8890 through
 * one whole job: list voices, synthesize text with the first voice, fetch word timings and audio,
 * then kill the job and see its audio disappear.
 */
package com.lanvalix.fss.acapela.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.junit.Test;

import com.lanvalix.fss.stubs.acapela.AcapelaServer;

public class ServiceTest {

	@Test
	public void speaksTextThenKillsTheJob() throws Exception {
		AcapelaServer server = new AcapelaServer(8890);
		Client client = ClientBuilder.newClient();
		try {
			Service service = ((ResteasyWebTarget) client.target(server.getBaseUrl())).proxy(Service.class);

			List<Voice> voices = service.getVoices().getVoices();
			assertFalse(voices.isEmpty());

			// The double space makes the timings prove they index the original text: cs and ce are
			// character offsets, so quiet starts at 7, not 6.
			String text = "Hello  quiet world";
			Request request = new Request();
			request.setText(text);
			request.setVoice(voices.get(0).getName());
			Result result = service.textToSpeech(request);
			// The job id is the last path segment of the kill URL, e.g. a kill URL ending in /abc
			// gives abc, which the audio and timings URLs must reuse.
			String id = result.getKillUrl().substring(result.getKillUrl().lastIndexOf('/') + 1);
			assertEquals(server.getBaseUrl() + "/audio/" + id + ".mp3", result.getAudioUrl());
			assertEquals(server.getBaseUrl() + "/timings/" + id + ".json", result.getTimingsUrl());

			List<WordTiming> timings = service.getTimings(id).readEntity(new GenericType<List<WordTiming>>() {});
			String[] words = { "Hello", "quiet", "world" };
			assertEquals(words.length, timings.size());
			for (int i = 0; i < words.length; i++) {
				assertEquals(words[i], text.substring(timings.get(i).getCs(), timings.get(i).getCe()));
				// Start times must rise strictly from each word to the next.
				assertTrue(i == 0 || timings.get(i).getT() > timings.get(i - 1).getT());
			}

			Response audio = service.getAudio(id);
			assertEquals(200, audio.getStatus());
			assertEquals("audio/mpeg", audio.getMediaType().toString());
			assertTrue(audio.readEntity(byte[].class).length > 0);

			service.kill(id);
			// getAudio returns a raw Response, so after kill the 404 arrives as a status instead
			// of an exception.
			assertEquals(404, service.getAudio(id).getStatus());
		}
		finally {
			// The client is closed before the server is torn down, and both run even when an
			// assertion fails.
			client.close();
			server.tearDown();
		}
	}
}
