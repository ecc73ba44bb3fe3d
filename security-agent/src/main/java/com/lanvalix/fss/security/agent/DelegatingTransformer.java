/*
 * Routes each class the JVM loads to a handler picked by its internal, slash-separated class name,
 * so only classes in the handler map are rewritten. The static map is built when the class
 * initializes and rebuilt by reset. transform looks up the current map on every call, and
 * mapTransformer adds to that same map.
 */
package com.lanvalix.fss.security.agent;

import com.lanvalix.fss.security.agent.handlers.CCInvokerTransformer;
import com.lanvalix.fss.security.agent.handlers.CatalinaValveTransformer;
import com.lanvalix.fss.security.agent.handlers.DestinyAutoUpdateTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

public class DelegatingTransformer implements ClassFileTransformer {

	private static Map<String, ClassFileTransformer> handlers;
	
	static {
		mapDefaultTransformers();
	}
	
	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {
		byte[] classData = null;
		// Keys use '/' separators, as the JVM passes names, so a dotted class name finds no
		// handler.
		ClassFileTransformer handler = handlers.get(className);
		if(handler != null) {
			classData = handler.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
		}
		// Null tells the JVM to keep the class bytes unchanged, which is what happens for every
		// unmapped class.
		return classData;
	}
	
	static void mapTransformer(String className, ClassFileTransformer transformer) {
		System.out.println("    Mapping security transformer " + className + " = " + transformer.getClass().getName());		
		// A second mapping for the same class name replaces the first.
		handlers.put(className, transformer);
	}
	
	static void reset() {
		mapDefaultTransformers();
	}
	
	/**
	 * Replaces the handler map with the default set of transformers.
	 */
	private static void mapDefaultTransformers() {
		// A fresh map drops any mappings added since the last reset.
		handlers = new HashMap<String, ClassFileTransformer>();
		
		// commons collections InvokerTransformer
		mapTransformer("org/apache/commons/collections/functors/InvokerTransformer", new CCInvokerTransformer());
		mapTransformer("org/apache/commons/collections4/functors/InvokerTransformer", new CCInvokerTransformer());
		
		// Destiny autoupdate job
		mapTransformer("com/lanvalix/fsc/destiny/session/common/churchill/AutoUpdateJoblet", new DestinyAutoUpdateTransformer());
		
		// catalina.jar
		mapTransformer("org/apache/catalina/core/StandardEngine", new CatalinaValveTransformer());
	}
}
