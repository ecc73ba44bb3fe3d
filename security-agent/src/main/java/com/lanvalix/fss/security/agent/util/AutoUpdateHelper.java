package com.lanvalix.fss.security.agent.util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

public class AutoUpdateHelper {
	// Base URL of the update server, e.g. http://host:port
	private static final String PROPERTY_SERVER_URL = "AUTOUPDATE_SERVER_URL";
	// File holding the update server's public key (Base64 of the X.509 encoding)
	private static final String PROPERTY_PUBLIC_KEY_FILE = "AUTOUPDATE_PUBLIC_KEY_FILE";
	// A list carries the Base64 SHA256withRSA signature of its other lines in this line
	private static final String SIGNATURE_PREFIX = "#signature:";

	public static URL getAbsoluateUrl(String path) throws IOException {
		// The path is appended directly to the base URL with no separator added, and the property
		// is read on every call.
		return new URL(System.getProperty(PROPERTY_SERVER_URL) + path);
	}

	public static URL getAbsoluateUrl(String path, Map<String, String> queryParams) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : queryParams.entrySet()) {
			// Keys and values are form-encoded in UTF-8, so a space becomes +; a null value
			// throws.
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return getAbsoluateUrl(path + query);
	}

	public static HttpURLConnection connect(URL url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only sets the method; the request is sent on first use, such as getResponseCode.
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * @return true if the contents carry a valid signature of their other lines under the configured public key
	 */
	public static boolean validateFileSignature(String contents) throws Exception {
		String keyFile = System.getProperty(PROPERTY_PUBLIC_KEY_FILE);
		String signature = null;
		StringBuilder signed = new StringBuilder();
		// Splits on LF or CRLF and rejoins with LF, so "a\r\nb\n#signature:X" signs exactly
		// "a\nb\n".
		for (String line : contents.split("\r?\n")) {
			if (line.startsWith(SIGNATURE_PREFIX)) {
				// If several signature lines occur, the last one wins; none of them is part of the
				// signed text.
				signature = line.substring(SIGNATURE_PREFIX.length()).trim();
			} else {
				signed.append(line).append("\n");
			}
		}
		// No configured key file or no signature line rejects the list.
		if (keyFile == null || signature == null) {
			return false;
		}
		// The MIME decoder accepts line breaks inside the Base64 key file.
		byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(keyFile).toPath()));
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(publicKey);
		verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
		return verifier.verify(Base64.getDecoder().decode(signature));
	}
}
