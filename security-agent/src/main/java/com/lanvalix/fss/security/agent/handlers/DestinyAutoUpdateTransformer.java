package com.lanvalix.fss.security.agent.handlers;

import com.lanvalix.fss.security.agent.util.DestinyVersionProperties;
import com.lanvalix.fss.security.agent.util.PlatformProperties;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.ref.WeakReference;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

/**
 * This class transforms the Destiny auto update class to add platform information to the
 * parameters sent by performUpdate.
 * 
 * The transformer also inserts a method "buildSystemDescription" and makes the class implement
 * {@link GetDestinySystemDescription}, so the system description can be collected from outside.
 */
public class DestinyAutoUpdateTransformer implements ClassFileTransformer {

	/**
	 * Global system property used to enable testing mode. In testing mode the generated
	 * getDestinyVersion method returns a fixed version.
	 */
	public static final String TEST_MODE = DestinyAutoUpdateTransformer.class.getName() + "TEST_MODE";

	/*
	 * Weak reference to the most recently constructed instance of the transformed class.
	 */
	public static WeakReference<GetDestinySystemDescription> autoUpdateJoblet = null;

	/**
	 * Parameter names sent with the update request.
	 */
	public static final String PARAMETER_PLATFORM_VENDOR_NAME = "platform_vendor_name";
	public static final String PARAMETER_PLATFORM_VENDOR_VERSION = "platform_vendor_version";
	public static final String PARAMETER_PLATFORM_FSC_VERSION = "platform_fsc_version";
	public static final String PARAMETER_PLATFORM_PATCH_LEVEL = "platform_patch_level";

	/*
	 * Platform data, used to construct parameters for the update request.
	 */
	private PlatformProperties platformProps = null;
	/*
	 * Holder of the information about version of Destiny, used to look up the patch level.
	 */
	private DestinyVersionProperties versionProps = null;

	/**
	 * Implemented by the transformed class to expose the generated buildSystemDescription method.
	 */
	public interface GetDestinySystemDescription {
		/**
		 * Builds the system description from the Destiny version and the context data of the
		 * transformed class.
		 * 
		 * @return map of the system description names and values.
		 */
		Map<String, String> buildSystemDescription();
	}

	/**
	 * Loaded once per transformer. If platformProps is null, no parameters are added; a null
	 * versionProps only affects the patch-level lookup.
	 */
	public DestinyAutoUpdateTransformer() {
		// Load the platform and version data used for the update parameters.
		platformProps = PlatformProperties.load();
		versionProps = DestinyVersionProperties.load();
	}

	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer)	throws IllegalClassFormatException {

		byte[] classData = null;
		try {
			ClassPool pool = new ClassPool(true);
			// Appended, so system classes are searched before the loader's.
			pool.appendClassPath(new LoaderClassPath(loader));
			CtClass joblet = pool.get(className.replaceAll("/", "."));

			// Looked up by name only. If this lookup or any later step throws, classData stays
			// null and the class is left as it was.
			CtMethod m = joblet.getDeclaredMethod("performUpdate");
			m.instrument(new VersionReplaceEditor(m, platformProps, versionProps));

			insertDestinySystemPropertiesRetriever(joblet, pool);

			classData = joblet.toBytecode();
		} catch (Exception ex) {
			System.err.println("Failed to apply security transform to class " + className);
			ex.printStackTrace();
		}

		return classData;
	}

	/**
	 * Finds the name of the declared method that takes a single java.util.List parameter, other
	 * than convertNameValuePairs. The last such method wins.
	 * 
	 * @param joblet
	 *            class to search
	 * @return name of the method found, or "addContextData" if there is none
	 * @throws NotFoundException
	 */
	private String getAddContextDataObsfuscatedMethodName(CtClass joblet)
			throws NotFoundException {

		// "addContextData" is kept if nothing else qualifies. convertNameValuePairs is skipped
		// because it also takes one List and has already been added when this runs.
		String result = "addContextData";
		CtClass classes[] = null;
		CtMethod methods[] = joblet.getDeclaredMethods();
		for (CtMethod m : methods) {
			if ("convertNameValuePairs".equals(m.getName())) {
				continue;
			}
			classes = m.getParameterTypes();
			// The exact type name must match. If several methods qualify, the last one in
			// declaration order wins.
			if (classes.length == 1 && classes[0].getName().equals("java.util.List")) {
				result = m.getName();
			}
		}

		return result;
	}

	/**
	 * Inserts the "getDestinyVersion", "convertNameValuePairs" and "buildSystemDescription"
	 * methods, makes the class implement {@link GetDestinySystemDescription} and registers each
	 * new instance in {@link #autoUpdateJoblet}.
	 * 
	 * @param joblet
	 * @param pool
	 * @throws CannotCompileException
	 * @throws NotFoundException
	 */
	public void insertDestinySystemPropertiesRetriever(CtClass joblet, ClassPool pool)
			throws CannotCompileException, NotFoundException {
		// Insert the method that returns the version information.
		CtMethod method = null;
		// True only when the system property named by TEST_MODE is "true".
		boolean testMode = Boolean.getBoolean(DestinyAutoUpdateTransformer.TEST_MODE);
		// getDestinyVersion and convertNameValuePairs are added first because javassist must find
		// them when it compiles buildSystemDescription, which calls both.
		method = CtMethod.make((testMode
					? getDestinyVersionTestMethodBody
					: getDestinyVersionMethodBody
				), joblet);
		joblet.addMethod(method);

		/*
		 * Convert list of NameValuePairs into a map of names and values.
		 */
		method = CtMethod.make(converNameValuePairsMethodBody, joblet);
		joblet.addMethod(method);

		String methodBody = testMode
				? buildSystemDescriptionTestMethodBody
				: buildSystemDescriptionMethodBody;
		// The generated body then calls whichever method the class actually declares.
		methodBody = methodBody.replace("addContextData(", getAddContextDataObsfuscatedMethodName(joblet)
				+ "(");

		method = CtMethod.make(methodBody, joblet);
		joblet.addMethod(method);

		// Make our method accessible through the interface.
		joblet.addInterface(pool.get(GetDestinySystemDescription.class.getName()));

		/*
		 * Register each instance just after it is created. If more than one instance is
		 * constructed then the most recently created instance will be registered.
		 */
		CtConstructor[] constructors = joblet.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			CtConstructor c = constructors[i];
			// A weak reference so the registry never keeps the instance alive; get() may return
			// null once it has been collected.
			c.insertAfter(DestinyAutoUpdateTransformer.class.getName()
						+ ".autoUpdateJoblet = new java.lang.ref.WeakReference(this);");
		}
	}

	private static final String getDestinyVersionTestMethodBody =
			"private String getDestinyVersion() {\r\n"
				+ "	return \"9.5\";\r\n"
				+ "}";

	private static final String getDestinyVersionMethodBody =
			"private String getDestinyVersion() {\r\n"
				+ "	return com.lanvalix.fsc.destiny.util.DestinySystemProperties.getDestinyVersion();\r\n"
				+ "}";

	/*
	 * The method is to retrieve names and values out of the NameValuePairs into a map.
	 */
	private static final String converNameValuePairsMethodBody =
			"private java.util.Map convertNameValuePairs(java.util.List params) {\r\n"
				+ "	java.util.Map result = new java.util.HashMap();\r\n"
				+ "	for (int i = 0; i < params.size(); i++) {\r\n"
				+ "		org.apache.commons.httpclient.NameValuePair pair = (org.apache.commons.httpclient.NameValuePair)params.get(i);\r\n"
				+ "		result.put(pair.getName(), pair.getValue());\r\n"
				+ "	}\r\n" + "	return result;\r\n"
				+ "}";

	/**
	 * Same as the normal body; test mode differs only through getDestinyVersion.
	 */
	private static final String buildSystemDescriptionTestMethodBody =
			"public java.util.Map buildSystemDescription() {\r\n"
				+ "	java.util.List params = new java.util.ArrayList(); \r\n"
				+ "	params.add(new org.apache.commons.httpclient.NameValuePair(\"destinyVersion\", getDestinyVersion()));\r\n"
				+ "	addContextData(params);\r\n"
				+ "	return convertNameValuePairs(params);"
				+ "}";

	private static final String buildSystemDescriptionMethodBody =
			"public java.util.Map buildSystemDescription() {\r\n"
				+ "	java.util.List params = new java.util.ArrayList(); \r\n"
				+ "	params.add(new org.apache.commons.httpclient.NameValuePair(\"destinyVersion\", getDestinyVersion()));\r\n"
				+ "	addContextData(params);\r\n"
				+ "	return convertNameValuePairs(params);"
				+ "}";

	/**
	 * Inserts platform vendor details as NameValuePair parameters before the first List.add call
	 * of the instrumented method: vendor name, vendor version, fsc version and patch level.
	 */
	private static final class VersionReplaceEditor extends ExprEditor {


		// Set once the first List.add call has been handled, so the information is
		// appended only once.
		private boolean platformInfoAppended = false;

		// The instrumented method.
		private CtMethod method = null;

		// Information to append.
		private PlatformProperties platformProps;
		private DestinyVersionProperties versionProps;

		public VersionReplaceEditor(CtMethod method,
				PlatformProperties platformProps,
				DestinyVersionProperties versionProps) {
			this.method = method;
			this.platformProps = platformProps;
			this.versionProps = versionProps;
		}

		public void edit(MethodCall m) throws CannotCompileException {

			// Only the first List.add call in performUpdate is rewritten. The flag is set even
			// when platformProps is null, so later calls stay untouched either way.
			if (!platformInfoAppended
					&& m.getClassName().equals(List.class.getName())
					&& m.getMethodName().equals("add")) {

				if (platformProps != null) {
					StringBuilder instrumentation = new StringBuilder();
					String vendorName = platformProps.getVendorName();
					if (vendorName != null) {
						addParameterExpression(instrumentation, PARAMETER_PLATFORM_VENDOR_NAME,
							vendorName);
					}
					String vendorVersion = platformProps.getVendorVersion();
					if (vendorVersion != null) {
						addParameterExpression(instrumentation,
							PARAMETER_PLATFORM_VENDOR_VERSION, vendorVersion);
					}
					String fscVersion = platformProps.getFscVersion();
					if (fscVersion != null) {
						addParameterExpression(instrumentation,
							PARAMETER_PLATFORM_FSC_VERSION, fscVersion);
					}
					String destinyVersion = versionProps != null
							? versionProps.getDestinyVersionId()
							: null;
					// The patch level is always sent, even when destinyVersion is null.
					int patchLevel = platformProps.getPatchLevel(destinyVersion);
					addParameterExpression(instrumentation,
						PARAMETER_PLATFORM_PATCH_LEVEL, String.valueOf(patchLevel));

					// The added parameters go onto the same list ($0) first, and then the original
					// add still runs with its own arguments.
					instrumentation.append("$_ = $proceed($$);\r\n");

					m.replace(instrumentation.toString());
				}
				platformInfoAppended = true;
			}
		}
	}

	private static void addParameterExpression(StringBuilder instrumentation, String propertyName,
			String propertyValue) {
		// Escape the value so it stays a single string literal in the generated source.
		String escapedValue = propertyValue.replace("\\", "\\\\").replace("\"", "\\\"");
		instrumentation.append("$0.add(new org.apache.commons.httpclient.NameValuePair(\""
					+ propertyName + "\", \"" + escapedValue + "\"));\r\n");
	}
}
