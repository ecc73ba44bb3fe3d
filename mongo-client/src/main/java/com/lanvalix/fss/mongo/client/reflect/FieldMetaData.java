/*
 * Describes one property of a class, found through a getter with a matching public setter, and
 * reads or writes it by reflection. get turns a method named getX or isX into a field named x and
 * looks up setX taking the getter's return type. The constructor then classifies the property as
 * collection, array, enum or complex. getValue and setValue unwrap InvocationTargetException, so
 * callers see the exception the accessor threw. setValueAsString converts text to the declared
 * type through convertStringToObject.
 */
package com.lanvalix.fss.mongo.client.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldMetaData implements Comparable<FieldMetaData> {
	private static final Logger logger = 
			LoggerFactory.getLogger(FieldMetaData.class);

	private static final Class<?>[] SIMPLE_CONSTRUCTORS = 
			new Class<?>[] {String.class, CharSequence.class};
	/**
	 * Maps each primitive type to its wrapper. convertStringToObject uses it to find a String
	 * constructor for primitives, and isSimpleClass treats every wrapper as simple.
	 */
	public static final Map<Class<?>, Class<?>> primitiveMap = 
			new HashMap<Class<?>, Class<?>>();
	static {
		primitiveMap.put(byte.class, Byte.class);
		primitiveMap.put(char.class, Character.class);
		primitiveMap.put(short.class, Short.class);
		primitiveMap.put(int.class, Integer.class);
		primitiveMap.put(long.class, Long.class);
		primitiveMap.put(float.class, Float.class);
		primitiveMap.put(double.class, Double.class);
		primitiveMap.put(boolean.class, Boolean.class);
	};
	
	private String name;
	private Method getter;
	private Method setter;
	private Class<?> declaredClass;
	private Class<?> componentType;
	private boolean collection;
	private boolean complex;
	/**
	 * True when the declared class is an enum; the declared class is tested, not the element type.
	 */
	private boolean en;
	
	public FieldMetaData(String name) {
		this.name = name;
	}
	
	public FieldMetaData(String name, Method getter, Method setter, Type declaredType, Class<?> declaredClass) {
		this.name = name;
		this.getter = getter;
		this.setter = setter;
		this.declaredClass = declaredClass;
		
		// For collections the element type comes from the first generic argument of the getter's
		// return type; a raw Collection leaves componentType null.
		if (Collection.class.isAssignableFrom(declaredClass)) {
			collection = true;
			
			if (declaredType != null && declaredType instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType)declaredType;
				Type[] typeArgs = pt.getActualTypeArguments();
				if (typeArgs.length > 0) {
					// List<? extends X>, List<T extends X> and List<List<X>> take their erased class
					Type typeArg = typeArgs[0];
					if (typeArg instanceof WildcardType) {
						// A wildcard takes its first upper bound, so List<? extends Number> gives
						// Number and List<?> gives Object.
						typeArg = ((WildcardType)typeArg).getUpperBounds()[0];
					}
					if (typeArg instanceof TypeVariable) {
						typeArg = ((TypeVariable<?>)typeArg).getBounds()[0];
					}
					if (typeArg instanceof ParameterizedType) {
						typeArg = ((ParameterizedType)typeArg).getRawType();
					}
					// Anything still not a Class, such as a generic array type, leaves
					// componentType null.
					componentType = typeArg instanceof Class ? (Class<?>)typeArg : null;
				}
			}
		}
		
		// Arrays take their component type directly. A primitive array such as int[] is not
		// flagged as a collection, though componentType is still set.
		if (declaredClass.isArray()) {
			componentType = declaredClass.getComponentType();
			collection = !componentType.isPrimitive();
		}
		
		// Complexity is judged on the element type for collections and arrays and on the property
		// type otherwise, so List<String> is not complex.
		Class<?> componentClass = 
				componentType != null ? componentType : declaredClass;
		
		complex = !isSimpleClass(componentClass);
		en = declaredClass.isEnum();
	}
	
	private boolean isSimpleClass(Class<?> clazz) {
		boolean simple = clazz.isPrimitive() || clazz.isEnum() ||
				CharSequence.class.isAssignableFrom(clazz) ||
				primitiveMap.containsValue(clazz);
		
		// The class is also probed for a public constructor taking String, then CharSequence. The
		// first one found sets simple to true and ends the loop, and NoSuchMethodException moves
		// on to the next parameter type.
		for (int i = 0; i < SIMPLE_CONSTRUCTORS.length; i++) {
			try {
				simple = clazz.getConstructor(SIMPLE_CONSTRUCTORS[i]) != null;
				break;
			} catch (NoSuchMethodException ex) {
				// Just keep iterating...
				
			}
		}
		return simple;
	}
	
	/**
	 * Failures from invoke other than InvocationTargetException, such as IllegalArgumentException
	 * for a wrong instance, are rethrown unchanged.
	 */
	public Object getValue(Object instance) throws Throwable {
		try {
			return getter.invoke(instance);
		} catch (Throwable ex) {
			if (ex instanceof InvocationTargetException) {
				throw ((InvocationTargetException)ex).getCause();
			}
			throw ex;
		}
	}
	
	public void setValue(Object instance, Object value) throws Throwable {
		try {
			setter.invoke(instance, value);
		} catch (Throwable ex) {
			if (ex instanceof InvocationTargetException) {
				throw ((InvocationTargetException)ex).getCause();
			}
			throw ex;
		}
	}
	
	/**
	 * A null property value gives null, not the string "null".
	 */
	public String getValueAsString(Object instance) throws Throwable {
		Object value = getValue(instance);
		
		if (value != null) {
			if (value instanceof String) {
				return (String)value;
			} else {
				return value.toString();
			}
		}
		return null;
	}
	
	public void setValueAsString(Object instance, String value) 
			throws Throwable {

		Object convertedValue = 
				convertStringToObject(value, declaredClass);
		setValue(instance, convertedValue);
	}
	
	/**
	 * A null property gives null rather than an empty collection. An array is wrapped by
	 * Arrays.asList, a view backed by the array, and any other value is cast to Collection
	 * unchecked.
	 */
	public Collection<Object> getValueAsCollection(Object obj) throws Throwable {
		Collection<Object> results = null;
		Object colValue = getValue(obj);
		if (colValue != null) {
			if (declaredClass.isArray()) {
				results = Arrays.asList((Object[])colValue);
			} else {
				results = (Collection<Object>)colValue;
			}
		}
		return results;
	}

	public String getName() {
		return name;
	}
	
	public boolean isComplex() {
		return complex;
	}
	
	public boolean isCollection() {
		return collection;
	}
	
	public boolean isEnum() {
		return en;
	}
	
	public Class<?> getComponentType() {
		return componentType;
	}
	
	public Class<?> getDeclaredClass() {
		return declaredClass;
	}

	@Override
	public int compareTo(FieldMetaData o) {
		return name.compareTo(o.getName());
	}
	
	
	
	/**
	 * Conversion is chosen in this order. String takes str as it is, so null stays null. Enums go
	 * through Enum.valueOf by exact constant name. Primitives reject null and are swapped for
	 * their wrapper. char and Character need exactly one character. Any other type is built
	 * through its public String constructor, so "42" with int.class becomes an Integer holding 42.
	 * A null str for any non-primitive type yields null.
	 */
	static Object convertStringToObject(String str, Class type) 
			throws Throwable {
		
		Object value = null;
		
		if (String.class.isAssignableFrom(type)) {
			value = str;
			
		} else if (type.isEnum()) {
			if (str != null) {
				value = Enum.valueOf(type, str);   
			}
			
		} else {
			Class assignedType = type;
			
			if (assignedType.isPrimitive()) {
				if (str == null) {
					throw new NullPointerException("Primitive data type " + type.getSimpleName() + 
							" cannot be assigned null");
				}
				assignedType = primitiveMap.get(type);
			}
			
			if (Character.class.isAssignableFrom(assignedType)) {
				if (str != null) {
					if (str.length() != 1) {
						throw new IllegalArgumentException("Cannot assign value " +
								str + " to data type char");
					} else {
						value = new Character(str.charAt(0));
					}
				}
			} else {
				if (str != null) {
					try {
						Constructor c = assignedType.getConstructor(String.class);
						value = c.newInstance(new Object[] {str});
					} catch (Exception ex) {
						// Exceptions thrown by the constructor itself, such as
						// NumberFormatException for "abc" into Integer, are unwrapped; a missing
						// String constructor becomes IllegalArgumentException.
						if (ex instanceof InvocationTargetException) {
							throw ((InvocationTargetException)ex).getCause();
							
						} else if (ex instanceof NoSuchMethodException) {
							throw new IllegalArgumentException("Class " + type + 
									" does not have a public String constructor.");
						}
						throw ex;
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns null when the method is not named like a getter, or when the getter's declaring
	 * class has no public setter taking exactly the getter's return type. Such lookup failures are
	 * only logged at debug level. For getName it looks for setName with the same return type, and
	 * Object's getClass gives "class" but has no setter, so it is dropped.
	 */
	public static FieldMetaData get(Method possibleGetter) {
		FieldMetaData field = null;
		if (possibleGetter != null) {
			String fieldName = getFieldName(possibleGetter.getName());
			
			if (fieldName != null) {
				Class<?> declaredClass = possibleGetter.getReturnType();
				Type declaredType = possibleGetter.getGenericReturnType();
				try {
					String setterName = "set" + 
							Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
					Method setterMethod = 
							possibleGetter.getDeclaringClass().getMethod(setterName, declaredClass);
					// setAccessible suppresses Java access checks on the later invoke calls.
					setterMethod.setAccessible(true);
					possibleGetter.setAccessible(true);
					
					field = new FieldMetaData(
							fieldName, possibleGetter, setterMethod, declaredType, declaredClass);
				} catch (Exception ex) {
					// Cannot find a getter/setter method for this field
					if (logger.isDebugEnabled()) {
						logger.debug("Could not configure field metadata for " + 
								fieldName, ex);
					}
				}
			}
		}
		
		return field;
	}
	
	static String getFieldName(String methodName) {
		String fieldName = null;
		if (methodName != null && !methodName.isEmpty()) {
			// The "is" test runs first, so "isActive" gives "active"; a name such as "issue" also
			// matches and gives "sue".
			if (methodName.startsWith("is")) {
				fieldName = simplifyName(methodName, 2);
			} else if (methodName.startsWith("get")) {
				fieldName = simplifyName(methodName, 3);
			}
		}
		return fieldName;
	}
	
	private static String simplifyName(String methodName, int index) {
		String simpleName = null;
		// Needs at least one character after the prefix, so a bare "get" or "is" yields null. Only
		// the first remaining character is lowercased, turning "getURL" into "uRL".
		if (methodName.length() > index) {
			simpleName = Character.toLowerCase(methodName.charAt(index)) + 
					methodName.substring(index+1);
		}
		return simpleName;
	}
	

}
