/*
 * Holds the timing of one word, bound by JAXB as "wt" with the short element names cs, ce and t: a
 * start and end character index into the text, and a time offset.
 */
package com.lanvalix.fss.acapela.client;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="wt")
public class WordTiming {
	private int cs; // charIndexStart
	private int ce; // charIndexEnd
	private long t; // time offset
	
	public WordTiming() {
		
	}
	
	/**
	 * The constructor's descriptive parameter names map onto the short fields, so callers need not
	 * know the element names.
	 */
	public WordTiming(int charIndexStart, int charIndexEnd, long timeOffset) {
		this.cs = charIndexStart;
		this.ce = charIndexEnd;
		this.t = timeOffset;
	}
	
	@XmlElement(name="cs")
	public int getCs() {
		return cs;
	}
	public void setCs(int charIndexStart) {
		this.cs = charIndexStart;
	}
	
	@XmlElement(name="ce")
	public int getCe() {
		return ce;
	}
	public void setCe(int ce) {
		this.ce = ce;
	}
	
	@XmlElement(name="t")
	public long getT() {
		return t;
	}
	public void setT(long timeOffset) {
		this.t = timeOffset;
	}
}
