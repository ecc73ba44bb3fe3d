package com.lanvalix.fss.aasp.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter served by an embedded Tomcat in front of a servlet that answers "passed on".
 */
public class AaspReflectorFilterTest {

	private static Tomcat tomcat;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/aasp-filter-test");
		// Port 0 lets the connector take a free port; the real port is read after start through
		// getLocalPort.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		final Context context = tomcat.addContext("/app", null);
		Tomcat.addServlet(context, "app", new HttpServlet() {
			@Override
			protected void service(final HttpServletRequest request, final HttpServletResponse response) throws java.io.IOException {
				response.getWriter().print("passed on");
			}
		});
		// The servlet takes every path, so any request the filter lets through answers "passed
		// on".
		context.addServletMappingDecoded("/*", "app");
		final FilterDef def = new FilterDef();
		def.setFilterName("aasp");
		def.setFilter(new AaspReflectorFilter());
		context.addFilterDef(def);
		final FilterMap map = new FilterMap();
		map.setFilterName("aasp");
		map.addURLPattern("/*");
		context.addFilterMap(map);
		tomcat.start();
		url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app/lti";
	}

	@AfterClass
	public static void stop() throws Exception {
		// The supplier is static in the filter, so it is cleared to keep it from leaking into
		// other tests in the same JVM.
		AaspReflectorFilter.setAaspConnectionInfo(null);
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void fssConsumerIsReflectedToAaspOthersPassOn() throws Exception {
		// ${CONSUMER_ID} and ${APP_ID} in the endpoint template become the posted consumer key
		// FSS-42 and the supplied app id, which gives the action URL checked below.
		AaspReflectorFilter.setAaspConnectionInfo(request -> new ConnectionInfoVO("destiny-1234", "https://aasp.example/lti/${CONSUMER_ID}/${APP_ID}"));

		final String html = post(url + "?site=1", "oauth_consumer_key=FSS-42&user_id=u%261", 200);
		assertTrue(html.contains("action=\"https://aasp.example/lti/FSS-42/destiny-1234\""));
		assertTrue(html.contains("name=\"custom_lanvalix_reflected\" value=\"true\""));
		assertTrue(html.contains("name=\"custom_lanvalix_appid\" value=\"destiny-1234\""));
		// The original request URL, query string included, and its method are passed on as custom
		// fields.
		assertTrue(html.contains("name=\"custom_lanvalix_url\" value=\"" + url + "?site=1\""));
		assertTrue(html.contains("name=\"custom_lanvalix_method\" value=\"POST\""));
		// The Authorization header that post sends is passed on unchanged as a custom field.
		assertTrue(html.contains("name=\"custom_lanvalix_authorization\" value=\"OAuth realm\""));
		// The posted u%261 decodes to u&1 and is HTML-escaped to u&amp;1 in the form.
		assertTrue(html.contains("name=\"user_id\" value=\"u&amp;1\""));
		assertTrue(html.contains("name=\"oauth_consumer_key\" value=\"FSS-42\""));

		assertEquals("passed on", post(url, "oauth_consumer_key=other-42", 200));

		AaspReflectorFilter.setAaspConnectionInfo(request -> new ConnectionInfoVO("destiny-1234", null));
		// A null endpoint gives a 500 whose body is the configuration message, read from the error
		// stream.
		assertEquals("AASP LTI endpoint has not been configured.", post(url, "oauth_consumer_key=FSS-42", 500));
	}

	private static String post(final String target, final String form, final int status) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection)new URL(target).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("Authorization", "OAuth realm");
		try(OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(status, connection.getResponseCode());
		// For statuses of 400 and above the body is on the error stream, because getInputStream
		// throws for them.
		try(InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
