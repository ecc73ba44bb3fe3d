// Stand-in for an Acapela text-to-speech web service (the speech engine is not rebuilt): voices, tts jobs, timings, placeholder audio.
package com.lanvalix.fss.stubs.acapela;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;

/** Serves the paths of com.lanvalix.fss.acapela.client.Service under {@link #getBaseUrl()}. */
public class AcapelaServer {
	/** Milliseconds of speech per character of text, for the word time offsets. */
	private static final int MILLIS_PER_CHAR = 60;
	private static final Pattern WORD = Pattern.compile("\\S+");

	private final Map<String, String> jobs = new ConcurrentHashMap<String, String>();
	private final MockResteasyServer server;

	public AcapelaServer(int basePort) throws Exception {
		server = new MockResteasyServer(basePort);
		server.setRootPath("/acapela");
		server.addSingletonResource(this, "/");
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/acapela";
	}

	public void tearDown() {
		server.tearDown();
	}

	@GET
	@Path("/voices")
	@Produces(MediaType.APPLICATION_JSON)
	public Map<String, Object> getVoices() {
		List<Map<String, Object>> voices = new ArrayList<Map<String, Object>>();
		voices.add(voice("heather22k", "Heather", "female", "en-US", 22050));
		voices.add(voice("ryan22k", "Ryan", "male", "en-US", 22050));
		voices.add(voice("antoine22k", "Antoine", "male", "fr-FR", 22050));
		return Map.of("voice", voices);
	}

	@POST
	@Path("/tts")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Map<String, String> textToSpeech(Map<String, String> request) {
		String id = UUID.randomUUID().toString();
		jobs.put(id, request.get("text") == null ? "" : request.get("text"));
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("audioUrl", getBaseUrl() + "/audio/" + id + ".mp3");
		result.put("timingsUrl", getBaseUrl() + "/timings/" + id + ".json");
		result.put("killUrl", getBaseUrl() + "/kill/" + id);
		return result;
	}

	@POST
	@Path("/kill/{id}")
	public void kill(@PathParam("id") String id) {
		if (jobs.remove(id) == null) {
			throw new NotFoundException();
		}
	}

	@GET
	@Path("/audio/{id}.mp3")
	@Produces("audio/mpeg")
	public byte[] getAudio(@PathParam("id") String id) {
		return ("placeholder audio: " + job(id)).getBytes(StandardCharsets.UTF_8);
	}

	@GET
	@Path("/timings/{id}.json")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Map<String, Object>> getTimings(@PathParam("id") String id) {
		List<Map<String, Object>> timings = new ArrayList<Map<String, Object>>();
		Matcher word = WORD.matcher(job(id));
		while (word.find()) {
			timings.add(Map.of("cs", word.start(), "ce", word.end(), "t", (long) word.start() * MILLIS_PER_CHAR));
		}
		return timings;
	}

	private String job(String id) {
		String text = jobs.get(id);
		if (text == null) {
			throw new NotFoundException();
		}
		return text;
	}

	private static Map<String, Object> voice(String name, String speaker, String gender, String language, int frequency) {
		return Map.of("name", name, "speakerName", speaker, "speakerGender", gender, "language", language, "sampleFrequency", frequency);
	}
}
