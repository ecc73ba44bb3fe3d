/*
 * Declares a JAX-RS resource interface whose paths are relative to the base address: list voices,
 * submit text for speech and get a Result, then kill a job or fetch its audio or timings by id.
 */
package com.lanvalix.fss.acapela.client;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("")
public interface Service {

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/voices")
	public Voices getVoices();
	
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("/tts")
	public Result textToSpeech(Request ttsRequest);
	
	@POST
	@Path("/kill/{id}")
	public void kill(@PathParam("id") String id);
	
	/**
	 * Returns the raw Response rather than a bound type, so the caller reads the MP3 body and
	 * status itself.
	 */
	@GET
	@Path("/audio/{id}.mp3")
	@Produces("audio/mpeg")
	public Response getAudio(@PathParam("id") String id);
	
	@GET
	@Path("/timings/{id}.json")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTimings(@PathParam("id") String id);
}
