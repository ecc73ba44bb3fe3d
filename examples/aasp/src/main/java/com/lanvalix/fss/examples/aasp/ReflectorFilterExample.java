/*
 * Puts AaspReflectorFilter in front of a plain servlet in an embedded Tomcat, sends it one
 * form-encoded LTI launch, and prints the status and body that come back. The static
 * connection-info supplier is set before the filter object is created. The request is sent only
 * after tomcat.start(). Tomcat is stopped and destroyed in finally.
 */
package com.lanvalix.fss.examples.aasp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

import com.lanvalix.fss.aasp.filter.AaspReflectorFilter;
import com.lanvalix.fss.aasp.filter.ConnectionInfoVO;

/**
 * Serves AaspReflectorFilter in an embedded Tomcat and prints the form it answers to an LTI launch
 * whose oauth_consumer_key starts with FSS-.
 */
public class ReflectorFilterExample {
	public static void main(String[] args) throws Exception {
		// This is a static setting. The lambda ignores the request and gives every request the
		// same app id and the same SSO URL. Its ${CONSUMER_ID} and ${APP_ID} placeholders are left
		// as written here.
		AaspReflectorFilter.setAaspConnectionInfo(request -> new ConnectionInfoVO("destiny-1234",
				"https://aasp.example/aasp/service/sso/lti/${CONSUMER_ID}?appId=${APP_ID}"));
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/aasp-filter-example");
		// Port 0 lets Tomcat take a free port. The real port is read back from the connector after
		// start.
		tomcat.setPort(0);
		// The connector listens on loopback only.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("/destiny", null);
		// Only a request that the filter passes down the chain reaches this servlet. Seeing this
		// fixed text in the output therefore means the filter let the launch through.
		Tomcat.addServlet(context, "destiny", new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
				response.getWriter().print("Destiny handles this request itself.");
			}
		});
		context.addServletMappingDecoded("/*", "destiny");
		FilterDef def = new FilterDef();
		def.setFilterName("aasp");
		def.setFilter(new AaspReflectorFilter());
		context.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName("aasp");
		map.addURLPattern("/*");
		context.addFilterMap(map);
		tomcat.start();
		try {
			URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/destiny/lti/launch");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write("oauth_consumer_key=FSS-42&user_id=student-42&lti_message_type=basic-lti-launch-request".getBytes(StandardCharsets.UTF_8));
			}
			System.out.println("POST " + url + " -> " + connection.getResponseCode());
			// HttpURLConnection.getInputStream throws IOException for a status of 400 or more. An
			// error answer therefore ends the run after the status line is printed, without
			// printing a body.
			try (InputStream in = connection.getInputStream()) {
				System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
