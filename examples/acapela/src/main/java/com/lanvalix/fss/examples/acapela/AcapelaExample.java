package com.lanvalix.fss.examples.acapela;

import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.GenericType;

import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

import com.lanvalix.fss.acapela.client.Request;
import com.lanvalix.fss.acapela.client.Result;
import com.lanvalix.fss.acapela.client.Service;
import com.lanvalix.fss.acapela.client.Voice;
import com.lanvalix.fss.acapela.client.WordTiming;
import com.lanvalix.fss.stubs.acapela.AcapelaServer;

/** Speaks a sentence through a proxy of {@link Service} against the stand-in Acapela server. */
public class AcapelaExample {
	public static void main(String[] args) throws Exception {
		AcapelaServer server = new AcapelaServer(8890);
		Client client = ClientBuilder.newClient();
		try {
			// The cast needs RESTEasy behind ClientBuilder. proxy turns the annotated methods of
			// Service into HTTP calls on the base URL.
			Service service = ((ResteasyWebTarget) client.target(server.getBaseUrl())).proxy(Service.class);
			List<Voice> voices = service.getVoices().getVoices();
			for (Voice voice : voices) {
				System.out.println("voice: " + voice.getName() + " (" + voice.getLanguage() + ", " + voice.getSpeakerGender() + ")");
			}
			String text = args.length > 0 ? args[0] : "Security keeps the library safe";
			Request request = new Request();
			request.setText(text);
			// voices.get(0) throws IndexOutOfBoundsException if the server lists no voice.
			request.setVoice(voices.get(0).getName());
			Result result = service.textToSpeech(request);
			System.out.println("audio:   " + result.getAudioUrl());
			System.out.println("timings: " + result.getTimingsUrl());
			System.out.println("kill:    " + result.getKillUrl());
			// The id is the last path segment: a kill URL ending in x/y/abc gives abc. A URL with
			// no slash gives the whole string, because lastIndexOf returns -1 and that plus 1 is
			// 0.
			String id = result.getKillUrl().substring(result.getKillUrl().lastIndexOf('/') + 1);
			for (WordTiming timing : service.getTimings(id).readEntity(new GenericType<List<WordTiming>>() {})) {
				// cs and ce are used as substring offsets into the text that was sent, start
				// inclusive and end exclusive. An offset past the text's length throws.
				System.out.println("word '" + text.substring(timing.getCs(), timing.getCe()) + "' at " + timing.getT() + " ms");
			}
			System.out.println("audio size: " + service.getAudio(id).readEntity(byte[].class).length + " bytes");
			service.kill(id);
			System.out.println("killed; audio now answers " + service.getAudio(id).getStatus());
		}
		finally {
			client.close();
			server.tearDown();
		}
	}
}
