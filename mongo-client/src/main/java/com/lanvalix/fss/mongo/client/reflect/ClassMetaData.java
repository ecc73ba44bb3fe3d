/*
 * Builds, and caches per class, the name-sorted properties that FieldMetaData.get finds among
 * every public method. The cache is a static map guarded by its own lock, and clear drops it so
 * metadata is rebuilt on next use.
 */
package com.lanvalix.fss.mongo.client.reflect;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ClassMetaData {

	private static final Map<Class<?>, ClassMetaData> metadata = 
			new HashMap<Class<?>, ClassMetaData>();
	private FieldMetaData[] fields = null;
	
	ClassMetaData(Class<?> clazz) {
		// The TreeSet orders fields by name through FieldMetaData.compareTo and keeps only the
		// first field for a name, as when both isX and getX exist.
		Set<FieldMetaData> fieldList = 
				new TreeSet<FieldMetaData>();
		
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			FieldMetaData field = FieldMetaData.get(method);
			if (field != null) {
				fieldList.add(field);
			}
		}
		fields = fieldList.toArray(new FieldMetaData[0]);
	}
	
	public FieldMetaData[] getFields() {
		return fields;
	}
	
	public FieldMetaData getField(String fieldName) {
		//TODO: We should optimize this for large classes
		for (FieldMetaData field : fields) {  
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}
	
	public static ClassMetaData getMetaData(Class<?> clazz) {
		ClassMetaData data;
		synchronized(metadata) {
			data = metadata.get(clazz);
			
			if (data == null) {
				data = new ClassMetaData(clazz);
				metadata.put(clazz, data);
			}
		}
		return data;
	}
	
	public static void clear() {
		synchronized(metadata) {
			metadata.clear();
		}
	}
	
	
	
}
