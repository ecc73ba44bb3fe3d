/*
 * Rewrites a class at load time so that its declared transform(Object) method throws
 * UnsupportedOperationException before any of its own code runs. The class is looked up by name
 * through a Javassist pool and returned as new bytecode, and on any failure null is returned,
 * which leaves the class unchanged.
 */
package com.lanvalix.fss.security.agent.handlers;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;

/**
 * Security agent transformer that makes the commons-collections InvokerTransformer throw on
 * transform, since it can be exploited for remote code execution.
 */
public class CCInvokerTransformer implements ClassFileTransformer {

	private static final String REASON = "Commons Collections library has an InvokerTransformer which can be exploited for remote code execution.";

	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer)	throws IllegalClassFormatException {

		byte[] classData = null;
		try {
			ClassPool pool = new ClassPool(true);
			// insertClassPath puts the loader ahead of the system path, so the loader's copy of
			// the class is found first.
			pool.insertClassPath(new LoaderClassPath(loader));
			// Turns the JVM internal name, e.g. a/b/C, into the dotted form a.b.C that
			// ClassPool.get expects.
			CtClass invoker = pool.get(className.replaceAll("/", "."));
			CtClass paramClass = pool.get(Object.class.getName());
			CtMethod m = invoker.getDeclaredMethod("transform", new CtClass[] { paramClass });
			// The backslash-quote sequences keep the quotes escaped inside the string literal of
			// the generated throw statement.
			String message = "Method \\\"invoke\\\" on class \\\"" + className + "\\\" is forbidden.  Reason: " + REASON;
			m.insertBefore("{ throw new UnsupportedOperationException(\"" + message + "\"); }");
			classData = invoker.toBytecode();
		} catch(Exception ex) {
			System.err.println("Failed to apply security transform to class " + className);
			ex.printStackTrace();
		}

		return classData;
	}

}
