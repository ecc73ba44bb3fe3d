/*
 * Wraps digest bytes so they can be stored and compared by content, built either from raw bytes or
 * from the uppercase hex text that toString writes.
 */
package com.lanvalix.fss.checksum;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Hash implements Comparable<Hash> {
	private byte[] byteData = null;
	
	/**
	 * Reads two hex characters per byte, so "0AFF" gives 0x0A then 0xFF; an odd-length string
	 * makes substring throw.
	 */
	public Hash(String stringData) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for(int i=0; i<stringData.length(); i+=2) {
			byte b = (byte)(Integer.parseInt(stringData.substring(i,i+2), 16) & 0xff);
			bos.write(b);
		}
		this.byteData = bos.toByteArray();
	}
	
	public Hash(byte[] byteData) { this.byteData = byteData; }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(byteData);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Hash other = (Hash) obj;
		if (!Arrays.equals(byteData, other.byteData))
			return false;
		return true;
	}

	@Override
	public int compareTo(Hash o) {
		// Shorter arrays sort first; for equal lengths, bytes compare as signed values, so 0x80
		// (-128) sorts before 0x01.
		int match = byteData.length - o.byteData.length;
		if(match == 0) {
			for(int i=0; i<byteData.length; i++) {
				match = byteData[i] - o.byteData[i];
				if(match != 0) {
					break;
				}
			}
		}
		return match;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (byte b : byteData) {
			// Masking with 0xff stops negative bytes printing as ffffff.., and the zero pad keeps
			// every byte exactly two characters.
			String str = Integer.toHexString(b & 0xff);
			if(str.length() < 2) {
				builder.append("0");
			}
			builder.append(str.toUpperCase());
		}
		return builder.toString();
	}
	
}
