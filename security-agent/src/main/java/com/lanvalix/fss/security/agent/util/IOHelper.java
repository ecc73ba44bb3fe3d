package com.lanvalix.fss.security.agent.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

public class IOHelper {

	public static void writeFile(File file, String contents, String charsetName) throws IOException {
		Files.write(file.toPath(), contents.getBytes(charsetName));
	}

	public static void closeNoThrow(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ex) {
			// nothing to do
		}
	}

	/**
	 * @return the path of file relative to the base directory (both taken absolute and normalized), in platform separators
	 */
	public static String getRelativePath(String baseDirectory, File file) throws IOException {
		// Example: base /srv and file /srv/webapps/a.jsp give webapps/a.jsp. A file outside the
		// base yields a path starting with "..".
		return new File(baseDirectory).getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}

	/**
	 * @return upper-case hex SHA-256 digest of the file's contents
	 */
	public static String computeSha256(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// The whole file is read into memory before hashing, so memory use grows with file size.
		InputStream in = new FileInputStream(file);
		try {
			md.update(readStream(in));
		} finally {
			closeNoThrow(in);
		}
		StringBuilder builder = new StringBuilder();
		for (byte b : md.digest()) {
			// Two hex digits per byte: the 32-byte digest becomes 64 characters.
			builder.append(String.format("%02X", b));
		}
		return builder.toString();
	}

	/**
	 * Copies everything from in to out; neither stream is closed.
	 */
	public static void pipeStreams(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Only -1 marks end of stream; a count of zero just loops.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pipeStreams(in, out);
		return out.toByteArray();
	}
}
