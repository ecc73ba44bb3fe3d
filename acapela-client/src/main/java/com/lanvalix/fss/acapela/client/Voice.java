/*
 * Describes one voice: its name, speaker details, language and sample frequency. JAXB binds it as
 * "voice", and it is serializable. Equality, hashing and ordering all rest on name alone, so two
 * voices with the same name but different other fields count as equal and sort together.
 */
package com.lanvalix.fss.acapela.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="voice")
public class Voice implements Serializable, Comparable<Voice> {

	private static final long serialVersionUID = 1L;
	private String name;
	private String speakerName;
	private String speakerGender;
	private String language;
	private int sampleFrequency;
	
	public Voice() {
		
	}
	
	public Voice(String name, String speakerName, String speakerGender, String language, int sampleFrequency) {
		this.name = name;
		this.speakerName = speakerName;
		this.speakerGender = speakerGender;
		this.language = language;
		this.sampleFrequency = sampleFrequency;
	}

	@XmlElement(name="name")
	public String getName() {
		return name;
	}

	@XmlElement(name="speakerName")
	public String getSpeakerName() {
		return speakerName;
	}

	@XmlElement(name="speakerGender")
	public String getSpeakerGender() {
		return speakerGender;
	}

	@XmlElement(name="language")
	public String getLanguage() {
		return language;
	}

	@XmlElement(name="sampleFrequency")
	public int getSampleFrequency() {
		return sampleFrequency;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public void setSpeakerGender(String speakerGender) {
		this.speakerGender = speakerGender;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setSampleFrequency(int sampleFrequency) {
		this.sampleFrequency = sampleFrequency;
	}
	
	/**
	 * Uses only name, which keeps it consistent with equals; a voice whose name is null throws
	 * NullPointerException here.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Voice other = (Voice) obj;
		return name.equals(other.name);
	}

	/**
	 * Orders by name through String.compareTo, which compares code points, so "Bob" sorts before
	 * "anna" because uppercase letters have lower values; it agrees with equals since both use
	 * name only.
	 */
	@Override
	public int compareTo(Voice that) {
		return this.name.compareTo(that.name);
	}
}
