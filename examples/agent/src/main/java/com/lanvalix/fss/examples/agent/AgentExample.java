/*
 * Starts an embedded Tomcat on the port given as the first argument, or 8080 when none is given.
 * One servlet in the root context answers GET on every path. The main thread then blocks until the
 * server is shut down.
 */
package com.lanvalix.fss.examples.agent;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/** The agent's host: an embedded Tomcat 9 on the port given (default 8080) with one servlet that answers every path. */
public class AgentExample {

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "agent-example-tomcat").getPath());
		// A non-numeric argument throws NumberFormatException before Tomcat starts.
		tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Context context = tomcat.addContext("", null);
		// Only doGet is overridden, so other HTTP methods get HttpServlet's default
		// method-not-allowed answer.
		Tomcat.addServlet(context, "hello", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("text/plain");
				resp.getWriter().println("Hello from " + req.getRequestURI());
			}
		});
		context.addServletMappingDecoded("/*", "hello");
		// In Tomcat 9, getConnector() creates the default HTTP connector on the port set above.
		// Without this call, no connector is started.
		tomcat.getConnector();
		tomcat.start();
		tomcat.getServer().await();
	}
}
