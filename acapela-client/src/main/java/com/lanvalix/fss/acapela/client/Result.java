/*
 * Carries the reply to a text-to-speech request as three URL strings, bound by JAXB under the root
 * element "result" with each getter naming its element. The no-argument constructor and setters
 * let the binding framework create an instance first and fill it afterwards.
 */
package com.lanvalix.fss.acapela.client;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="result")
public class Result {
	private String audioUrl;
	private String timingsUrl;
	private String killUrl;
	
	public Result() {
		
	}
	
	public Result(String audioUrl, String timingsUrl, String killUrl) {
		this.audioUrl = audioUrl;
		this.timingsUrl = timingsUrl;
		this.killUrl = killUrl;
	}
	
	@XmlElement(name="audioUrl")
	public String getAudioUrl() {
		return audioUrl;
	}
	
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	@XmlElement(name="timingsUrl")
	public String getTimingsUrl() {
		return timingsUrl;
	}
	
	public void setTimingsUrl(String timingsUrl) {
		this.timingsUrl = timingsUrl;
	}

	@XmlElement(name="killUrl")
	public String getKillUrl() {
		return killUrl;
	}
	
	public void setKillUrl(String killUrl) {
		this.killUrl = killUrl;
	}
	
	
}
