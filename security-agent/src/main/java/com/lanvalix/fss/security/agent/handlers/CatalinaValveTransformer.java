/*
 * Hooks the loaded class's setDefaultHost method so that, after it returns, installValve adds a
 * generated valve to that same object. installValve finds a public method named addValve by
 * reflection, builds a ValveBase subclass with Javassist and passes it a new instance. The valve's
 * invoke joins context path, servlet path and path info, asks a QuarantineAnalyzer whether that
 * path is suspect, and either answers 403 with a fixed HTML page or hands the request to the next
 * valve.
 */
package com.lanvalix.fss.security.agent.handlers;

import com.lanvalix.fss.security.agent.analysis.QuarantineAnalyzer;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Install a Security Agent Valve to filter out certain requests.
 */
public class CatalinaValveTransformer implements ClassFileTransformer {
	public static final String TEST_MODE = CatalinaValveTransformer.class.getName() + "TEST_MODE";

	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer)	throws IllegalClassFormatException {

		byte[] classData = null;
		try {
			ClassPool classPool = null;

			// A null loader is the bootstrap loader, so only the system path is used; otherwise
			// the pool resolves through the defining loader alone.
			if (loader == null) {
				classPool = new ClassPool(true);
			} else {
				classPool = new ClassPool(false);
				classPool.appendClassPath(new LoaderClassPath(loader));
			}

			// Unlike a lookup by name, this parses the exact bytes the JVM is about to define.
			ByteArrayInputStream inStream = new ByteArrayInputStream(classfileBuffer);
			try {
				CtClass clazz = classPool.makeClass(inStream);
				// A missing method throws NotFoundException, which is caught below, so the class
				// loads unchanged.
				CtMethod m = clazz.getDeclaredMethod("setDefaultHost");
				// insertAfter runs only on normal return; this is the object whose default host
				// was just set.
				m.insertAfter(CatalinaValveTransformer.class.getName() + ".installValve(this);");
				classData = clazz.toBytecode();
			} finally {
				inStream.close();
			}

		} catch(Exception ex) {
			System.err.println("Failed to apply security transform to class " + className);
			ex.printStackTrace();
		}

		return classData;
	}

	public static void installValve(Object engine) {
		try {
			Class<?> engineClass = engine.getClass();
			Method addValve = null;
			Method[] methods = engineClass.getMethods();
			// Stops at the first public method named addValve, whatever its parameter types.
			for (int i = 0; i < methods.length && addValve == null; i++) {
				if (methods[i].getName().equals("addValve")) {
					addValve = methods[i];
				}
			}
			// With no addValve method, nothing is installed and nothing is reported.
			if (addValve != null) {
				ClassPool pool = new ClassPool(false);
				// The engine's loader lets the pool resolve ValveBase and the servlet types used
				// by the generated code.
				pool.appendClassPath(new LoaderClassPath(engine.getClass().getClassLoader()));
				Class<?> clazz = generateValve(pool);
				addValve.invoke(engine, clazz.newInstance());
			}
		} catch(Exception ex) {
			System.err.println("Unable to install Security Agent Valve.");
			ex.printStackTrace(System.err);
		}
	}

	private static Class<?> generateValve(ClassPool pool) throws NotFoundException, CannotCompileException {
		CtClass clazz = pool.makeClass("com.lanvalix.fss.security.agent.handlers.SecurityAgentValve");

		CtClass valeBase = pool.get("org.apache.catalina.valves.ValveBase");
		clazz.setSuperclass(valeBase);


		// Each valve instance fetches its analyzer once, when the instance is created.
		CtField analyzer = CtField.make("private final " + QuarantineAnalyzer.class.getName() + " analyzer = " + QuarantineAnalyzer.class.getName() + ".get();", clazz);
		clazz.addField(analyzer);

		clazz.addMethod(CtMethod.make(invokeMethodBody, clazz));

		return clazz.toClass();
	}

	/**
	 * Read by name from the generated invoke method, so it has to stay public and static.
	 */
	public static String BLOCKED_HTML_BODY = "<html>\r\n\t<head>\r\n\t\t<title>Destiny - Error report</title>\r\n\t</head>\r\n\t<body>\r\n\t\t<h1>HTTP Status 403 - Forbidden</h1>\r\n\t\t<p>Resource is blocked by the Lanvalix School Solutions Security Agent for Destiny.</p>\r\n\t</body>\r\n</html>\r\n";

	/**
	 * Example: context path "/app", servlet path "/x" and null path info give "/app/x". Non-HTTP
	 * requests, or an analyzer with no URLs to check, go straight to the next valve, and a blocked
	 * request never reaches it.
	 */
	private static final String invokeMethodBody = "public void invoke(org.apache.catalina.connector.Request req, org.apache.catalina.connector.Response res)"
		+ "		throws  javax.servlet.ServletException, java.io.IOException {"
		+ "		boolean invokeNext = true;"
		+ "		if ((req instanceof javax.servlet.http.HttpServletRequest)"
		+ "				&& (res instanceof javax.servlet.http.HttpServletResponse)"
		+ "				&& analyzer.hasUrlsToCheck()) {"
		+ "			javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)req;"
		+ "			javax.servlet.http.HttpServletResponse response = (javax.servlet.http.HttpServletResponse)res;"
		+ "			String contextPath = request.getContextPath();"
		+ "			String servletPath = request.getServletPath();"
		+ "			String pathInfo = request.getPathInfo();"
		+ "			String fullPath = (contextPath != null ? contextPath : \"\") "
				+ "				+ servletPath"
				+ "				+ (pathInfo != null ? pathInfo : \"\");"
				+ "			if (analyzer.isSuspectUrl(fullPath)) {"
				+ "				System.err.println(\"FSS Security Agent blocked incoming request: \" + fullPath);"
				+ "				response.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);"
				+ "				response.setContentType(\"text/html\");"
				+ "				response.getOutputStream().print(" + CatalinaValveTransformer.class.getName() + ".BLOCKED_HTML_BODY);"
				+ "				invokeNext = false;"
				+ "			}"
				+ "		}"
				+ "		if (invokeNext) {"
				+ "			this.getNext().invoke(req, res);"
				+ "		}"
				+ "	}";

}
