/*
 * Wraps a list of Voice objects for JAXB, written as repeated "voice" elements under the root
 * "voices". The default constructor starts with an empty list, while the other constructor keeps
 * the given list by reference.
 */
package com.lanvalix.fss.acapela.client;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="voices")
public class Voices implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Voice> voices;
	
	public Voices() {
		voices = new LinkedList<Voice>();
	}
	
	public Voices(List<Voice> voices) {
		this.voices = voices;
	}
	
	@XmlElement(name="voice")
	public List<Voice> getVoices() {
		return voices;
	}
	
	public void setVoices(List<Voice> voices) {
		this.voices = voices;
	}
}
