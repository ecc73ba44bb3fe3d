/*
 * Tests the running security agent from inside its JVM. Setup writes two suspect files and one
 * ordinary file into the scan directory, serves file and URL lists from an UpdateServer, and
 * starts the analyzer by hand. The tests check that Tomcat answers a listed URL with 403 and the
 * agent's page, and that the suspect files end up deleted, in an encrypted archive with a
 * manifest, and reported to the server. They also check that both commons-collections
 * InvokerTransformers throw, even from a separate class loader, and that Destiny's update call
 * carries the platform properties.
 */
package com.lanvalix.fss.security.agent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.CipherInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvalix.fsc.destiny.session.common.churchill.AutoUpdateJoblet;
import com.lanvalix.fss.security.agent.analysis.QuarantineAnalyzer;
import com.lanvalix.fss.security.agent.handlers.CatalinaValveTransformer;
import com.lanvalix.fss.security.agent.handlers.DestinyAutoUpdateTransformer;
import com.lanvalix.fss.security.agent.quarantine.QuarantineHelper;
import com.lanvalix.fss.stubs.destiny.UpdateServer;

/** Runs in the JVM that failsafe starts with the built agent and its properties (see pom.xml). */
public class AgentIT {
	/**
	 * The tests write their files under QUARANTINE_SCANNER_WORKING_DIRECTORY, the directory the
	 * quarantine scan works in.
	 */
	private static final File WORK = new File(System.getProperty("QUARANTINE_SCANNER_WORKING_DIRECTORY"));
	private static UpdateServer server;

	@BeforeClass
	public static void downloadLists() throws Exception {
		if (WORK.exists()) {
			// Deletes the tree left by an earlier run, deepest paths first, because File.delete
			// removes only empty directories.
			Files.walk(WORK.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// shell.jsp falls under wildcard(webapps/evil) and cmd.jsp under the regex. index.jsp
		// matches neither list entry, so it has to survive.
		write(new File(WORK, "webapps/evil/shell.jsp"), "x");
		write(new File(WORK, "webapps/app/cmd.jsp"), "y");
		write(new File(WORK, "webapps/app/index.jsp"), "z");
		File lists = Files.createTempDirectory("lists").toFile();
		// Each . in the regex matches any character, so webapps.app.cmd matches the relative path
		// with / or \ separators. The escaped dot matches only the literal dot before jsp.
		write(new File(lists, "files"), "wildcard(webapps/evil)\nregex(webapps.app.cmd\\.jsp)\n");
		write(new File(lists, "urls"), "wildcard(/blocked/*)\n");
		// The server gets the file named by AUTOUPDATE_PUBLIC_KEY_FILE, the property
		// AutoUpdateHelper reads when it checks a list's signature line.
		server = new UpdateServer(18090, new File(System.getProperty("AUTOUPDATE_PUBLIC_KEY_FILE")), new File(lists, "files"),
				new File(lists, "urls"), 3600);
		// AutoUpdateHelper forms every download URL by prefixing this property, so it is set
		// before the analyzer starts.
		System.setProperty("AUTOUPDATE_SERVER_URL", server.getUrl());
		// what the timer does after the start-up delay
		QuarantineAnalyzer.get().notifyStart();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void write(File file, String contents) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), contents);
	}

	@Test
	public void tomcatBlocksSuspectUrls() throws Exception {
		Tomcat tomcat = new Tomcat();
		// Tomcat's base directory sits beside the working directory, outside the scanned tree.
		tomcat.setBaseDir(new File(WORK.getParentFile(), "tomcat").getPath());
		// Port 0 lets the connector pick a free port, read back after start with getLocalPort.
		tomcat.setPort(0);
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "hello", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().print("hello " + req.getRequestURI());
			}
		});
		context.addServletMappingDecoded("/*", "hello");
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.start();
		try {
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
			HttpURLConnection blocked = (HttpURLConnection) new URL(base + "/Blocked/x.jsp").openConnection();
			assertEquals(403, blocked.getResponseCode());
			assertEquals(CatalinaValveTransformer.BLOCKED_HTML_BODY, new String(blocked.getErrorStream().readAllBytes(), UTF_8));
			// A URL not on the list reaches the servlet, which echoes its URI.
			assertEquals("hello /open/x.jsp", new String(new URL(base + "/open/x.jsp").openStream().readAllBytes(), UTF_8));
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}

	@Test
	public void suspectFilesAreQuarantined() throws Exception {
		// Polls at most 300 times, 100 ms apart (about 30 seconds), stopping once two
		// notifications have arrived.
		for (int i = 0; i < 300 && server.getNotifications().size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, server.getNotifications().size());
		assertFalse(new File(WORK, "webapps/evil").exists());
		assertFalse(new File(WORK, "webapps/app/cmd.jsp").exists());
		assertTrue(new File(WORK, "webapps/app/index.jsp").exists());

		// Takes the first .aes file in backup/quarantine. Its name without the suffix is passed to
		// createAesCipher and is also the manifest's base name.
		File archive = new File(WORK, "backup/quarantine").listFiles((dir, name) -> name.endsWith(".aes"))[0];
		String name = archive.getName().replace(".aes", "");
		Set<String> entries = new TreeSet<String>();
		try (ZipInputStream zip = new ZipInputStream(new CipherInputStream(new FileInputStream(archive),
				QuarantineHelper.createAesCipher(name, true)))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.add(entry.getName());
			}
		}
		// The archive holds files, so the evil directory shows up as its shell.jsp, while the
		// notifications name the directory itself.
		assertEquals(Set.of("webapps/app/cmd.jsp", "webapps/evil/shell.jsp"), entries);

		String manifest = Files.readString(new File(archive.getParentFile(), name + ".manifest").toPath());
		Set<String> notified = new TreeSet<String>();
		for (Map<String, String> notification : server.getNotifications()) {
			notified.add(notification.get("file"));
			// Each notified path appears in the manifest followed by its hash in parentheses, and
			// each is reported deleted.
			assertTrue(manifest.contains(notification.get("file") + " (" + notification.get("hash") + ")"));
			assertEquals("true", notification.get("deleted"));
		}
		assertEquals(Set.of("webapps/app/cmd.jsp", "webapps/evil"), notified);
	}

	@Test
	public void invokerTransformersThrow() {
		assertThrows(UnsupportedOperationException.class,
				() -> new org.apache.commons.collections.functors.InvokerTransformer("toString", null, null).transform("x"));
		assertThrows(UnsupportedOperationException.class,
				() -> new org.apache.commons.collections4.functors.InvokerTransformer<Object, Object>("toString", null, null).transform("x"));
	}

	@Test
	public void invokerTransformerOfAWebappLoaderThrows() throws Exception {
		URL jar = org.apache.commons.collections.functors.InvokerTransformer.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// the webapp's own copy, loaded where the thread's context loader can't see it
		Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
		try (URLClassLoader webapp = new URLClassLoader(new URL[] { jar }, null)) {
			Class<?> invoker = webapp.loadClass("org.apache.commons.collections.functors.InvokerTransformer");
			Object transformer = invoker.getConstructor(String.class, Class[].class, Object[].class).newInstance("toString", null, null);
			// Reflection wraps what transform throws, so the cause is checked for
			// UnsupportedOperationException.
			InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
					() -> invoker.getMethod("transform", Object.class).invoke(transformer, "x"));
			assertTrue(thrown.getCause() instanceof UnsupportedOperationException);
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	@Test
	public void destinyUpdateCarriesPlatformParameters() throws Exception {
		AutoUpdateJoblet joblet = new AutoUpdateJoblet(server.getUrl());
		// The posted platform values match keys that PlatformProperties reads from
		// platform.properties. getPatchLevel looks up patch.level.<version>, so for version 21.5
		// the key is patch.level.21.5.
		assertEquals(200, joblet.performUpdate());
		Map<String, String> posted = server.getUpdates().get(0);
		assertEquals("Lanvalix Platform", posted.get("platform_vendor_name"));
		assertEquals("4.2", posted.get("platform_vendor_version"));
		assertEquals("7.1", posted.get("platform_fsc_version"));
		assertEquals("3", posted.get("platform_patch_level"));

		// The joblet is the one held in DestinyAutoUpdateTransformer.autoUpdateJoblet, and it can
		// be cast to GetDestinySystemDescription to build the description directly.
		assertSame(joblet, DestinyAutoUpdateTransformer.autoUpdateJoblet.get());
		Map<String, String> description = ((DestinyAutoUpdateTransformer.GetDestinySystemDescription) joblet).buildSystemDescription();
		assertEquals("21.5", description.get("destinyVersion"));
		assertEquals(System.getProperty("os.name"), description.get("osName"));
		assertEquals(System.getProperty("java.version"), description.get("javaVersion"));
	}
}
