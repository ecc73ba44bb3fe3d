// Stand-in for the maker's auto-update server (not available here): signed quarantine lists, notify and update posts.
package com.lanvalix.fss.stubs.destiny;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves /autoupdate/agent/quarantine/files and /urls, each list signed with a key pair made at start (the public key,
 * Base64 of its X.509 encoding, is written to a file) in a "#signature:" line over its other lines, with a
 * Cache-Control max-age. Records the query of each POST to /autoupdate/agent/quarantine/notify and the form of each
 * POST to /autoupdate/destiny/update.
 */
public class UpdateServer {
	private final KeyPair keyPair;
	private final File filesList;
	private final File urlsList;
	private final long maxAgeSeconds;
	private final HttpServer server;
	private final List<Map<String, String>> notifications = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, String>> updates = new CopyOnWriteArrayList<Map<String, String>>();

	/** Binds 127.0.0.1 at basePort or the next free port; the lists are read from their files at each request. */
	public UpdateServer(int basePort, File publicKeyFile, File filesList, File urlsList, long maxAgeSeconds) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		Files.write(publicKeyFile.toPath(), Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
		this.filesList = filesList;
		this.urlsList = urlsList;
		this.maxAgeSeconds = maxAgeSeconds;
		HttpServer bound = null;
		for (int port = basePort; bound == null; port++) {
			try {
				bound = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException ex) {
				// taken: try the next one
			}
		}
		server = bound;
		server.createContext("/autoupdate/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Map<String, String>> getNotifications() {
		return notifications;
	}

	public List<Map<String, String>> getUpdates() {
		return updates;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = "";
		int status = 200;
		try {
			if (path.equals("/autoupdate/agent/quarantine/files")) {
				body = sign(filesList);
			} else if (path.equals("/autoupdate/agent/quarantine/urls")) {
				body = sign(urlsList);
			} else if (path.equals("/autoupdate/agent/quarantine/notify")) {
				notifications.add(parse(exchange.getRequestURI().getRawQuery()));
			} else if (path.equals("/autoupdate/destiny/update")) {
				updates.add(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else {
				status = 404;
			}
		} catch (Exception ex) {
			status = 500;
			body = ex.toString();
		}
		if (body.length() > 0) {
			exchange.getResponseHeaders().set("Cache-Control", "public, max-age=" + maxAgeSeconds);
		}
		System.out.println("Update server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The list's lines followed by a "#signature:" line: Base64 SHA256withRSA over each other line plus "\n". */
	private String sign(File list) throws Exception {
		StringBuilder lines = new StringBuilder();
		for (String line : new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
			lines.append(line).append("\n");
		}
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keyPair.getPrivate());
		signer.update(lines.toString().getBytes(StandardCharsets.UTF_8));
		return lines + "#signature:" + Base64.getEncoder().encodeToString(signer.sign()) + "\n";
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** Arguments: port publicKeyFile filesList urlsList [maxAgeSeconds]. */
	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), new File(args[3]),
				args.length > 4 ? Long.parseLong(args[4]) : 60);
		System.out.println("Update server stand-in at " + server.getUrl() + ", public key in " + args[1]);
	}
}
