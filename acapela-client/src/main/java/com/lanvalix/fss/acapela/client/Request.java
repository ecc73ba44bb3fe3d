/*
 * JAXB-bound body with root element request and two child elements, text and voice, mapped through
 * the annotated getters.
 */
package com.lanvalix.fss.acapela.client;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="request")
public class Request {
	private String text;
	private String voice;
	
	/**
	 * JAXB needs a no-argument constructor to create the object when unmarshalling.
	 */
	public Request() {
		
	}
	
	@XmlElement(name="text")
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	@XmlElement(name="voice")
	public String getVoice() {
		return voice;
	}
	
	public void setVoice(String voice) {
		this.voice = voice;
	}
}
