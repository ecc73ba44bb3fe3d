package com.lanvalix.fss.mongo.client;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.reflect.ClassMetaData;
import com.lanvalix.fss.mongo.client.reflect.FieldMetaData;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps objects to MongoDB documents and back, field by field through ClassMetaData. Enums are
 * stored by name, collections and arrays as BasicDBList, and Map fields as maps of nested
 * documents.
 */
public class DbObjectHelper {
	
	static final Logger logger = LoggerFactory.getLogger(DbObjectHelper.class);
	
	public static final String KEY_ID = "_id";
	public static final String KEY_LAST_ACCESSED = "lastAccessed";
	

	
	@SuppressWarnings({ "fallthrough", "unchecked" })
	public static <T> T convertToObject(DBObject document, Class<T> clazz) throws Throwable {
		// Needs an accessible no-argument constructor. Fields with no key in the document keep
		// their initial values.
		T object = clazz.newInstance();
		ClassMetaData metadata = ClassMetaData.getMetaData(clazz);
		
		// Set fields
		for (String key : document.keySet()) {
			// Keys such as _id and lastAccessed are skipped unless the class has a field of that
			// name.
			FieldMetaData field = metadata.getField(key);
			if (field == null) {
				// Ignore fields that are no longer part of the class structure.
				continue;
			}
			Object value = document.get(key);
			Class<?> type = field.getDeclaredClass();
			if (field.isCollection()) {
				BasicDBList dbList = (BasicDBList)value;
				Collection<Object> list = null;
				Object array = null;
				Class<?> componentType = field.getComponentType();
				if (field.getDeclaredClass().isArray()) {
					// The array is sized to the stored list. A Set field gets a HashSet; any other
					// collection gets an ArrayList, so the field must accept an ArrayList.
					array = Array.newInstance(componentType, dbList.size());
				}
				// allow mapping to Sets.
				else if (Set.class.isAssignableFrom(field.getDeclaredClass())) {
					list = new HashSet<>();
				}
				else {
					list = new ArrayList<>();
				}
				boolean isEnum = componentType != null && componentType.isEnum();
				
				for (int i = 0; i < dbList.size(); i++) {
					Object row = dbList.get(i);
					Object convertedValue = field.isComplex() ? convertToObject((DBObject)row, componentType) : row;
					if (isEnum) {
						// Enum elements are matched by name(). A string matching no constant stays
						// a string.
						for (Enum enumValue : (Enum[])componentType.getEnumConstants()) {
							if (enumValue.name().equals(convertedValue)) {
								convertedValue = enumValue;
								break;
							}
						}
					}
					if (array != null) {
						Array.set(array, i, convertedValue);
					}
					else {
						list.add(convertedValue);
					}
				}
				field.setValue(object, array != null ? array : list);
			}
			else if (field.getDeclaredClass() == Map.class) {
				// Only fields declared exactly as Map take this path; convertToDocument uses the
				// same test.
				field.setValue(object, convertToRealMap(object, field, value));
			}
			else if (field.isComplex()) {
				field.setValue(object, convertToObject((DBObject)value, type));
			}
			else if (field.isEnum()) {
				// Enums are set from their stored string; a missing value passes null.
				field.setValueAsString(object, value != null ? value.toString() : null );
			}
			else {
				field.setValue(object, value);
			}
		}
		
		return object;
	}


	
	public static DBObject convertToDocument(String id, Object obj, Date lastAccessed) throws Throwable {
		DBObject document = convertToDocument(obj);
		// _id is put after the fields, so it replaces any field stored under that name.
		document.put(KEY_ID, id);
		if (lastAccessed != null) {
			// Without a date the key is left out, and isExpired then reports false for this
			// document.
			document.put(KEY_LAST_ACCESSED, lastAccessed);
		}
		return document;
	}
	
	public static DBObject convertToDocument(Object obj) throws Throwable {
		DBObject document = new BasicDBObject();
		ClassMetaData classData = ClassMetaData.getMetaData(obj.getClass());
		
		// Create "document" for mongo
		for (FieldMetaData fieldData : classData.getFields()) {
			if (fieldData.isEnum()) {
				// Enums are stored by their string value
				document.put(fieldData.getName(), fieldData.getValueAsString(obj));
			}
			else if (fieldData.isCollection()) {
				BasicDBList list = new BasicDBList();
				Collection<Object> values = fieldData.getValueAsCollection(obj);
				// A null collection leaves the key out of the document, while an empty one is
				// stored as an empty list.
				if (values != null) {
					for (Object value : values) {
						if (fieldData.isComplex()) {
							// RECURSE
							list.add(DbObjectHelper.convertToDocument(value));
						}
						else if (value instanceof Enum) {
							// add string version of value to array
							list.add(value.toString());
						}
						else {
							list.add(value);
						}
					}
					document.put(fieldData.getName(), list);
				}
			}
			else if (fieldData.getDeclaredClass() == Map.class) {
				document.put(fieldData.getName(), convertToMongoMap(obj, fieldData));
			}
			else if (fieldData.isComplex()) {
				Object value = fieldData.getValue(obj); // from accessor
				// A null nested object is left out of the document rather than stored as null.
				if (value != null) {
					// RECURSE
					DBObject nestedDocument = DbObjectHelper.convertToDocument(value);
					document.put(fieldData.getName(), nestedDocument);
				}
			}
			else {
				// Plain values are stored as they are, null included.
				document.put(fieldData.getName(), fieldData.getValue(obj));
			}
		}
		return document;
	}



	/**
	 * Converts maps coming out of MongoDB so that they have actual objects as the map values.
	 * 
	 * 
	 * @param object
	 * @param field
	 * @param value
	 * @return
	 * @throws NoSuchFieldException
	 * @throws Throwable
	 */
	public static <T> HashMap<String, Object> convertToRealMap(T object, FieldMetaData field, Object value) throws NoSuchFieldException, Throwable {
		// Retrieve real object class from real Map definition
		HashMap<String, Object> retVal = new HashMap<>();
		@SuppressWarnings("unchecked")
		HashMap<String, DBObject> reconstitutedMap = (HashMap<String, DBObject>)value;
		// A null or empty stored map gives an empty map, never null.
		if (reconstitutedMap != null && reconstitutedMap.size() > 0) {
			// Handle the actual elements of the map
			Field mapField = object.getClass().getDeclaredField(field.getName());
			// The field must be declared on the object's own class, with a class as the second
			// type argument, for example Map<String, Foo>. Each value is rebuilt as that class.
			ParameterizedType pt = (ParameterizedType) mapField.getGenericType();
			Class<?> objectClass = (Class<?>) pt.getActualTypeArguments()[1];

			for (Map.Entry<String, DBObject> entry : reconstitutedMap.entrySet()) {
				retVal.put(entry.getKey(), convertToObject(entry.getValue(), objectClass));			
			}
		}
		return retVal;
	}

	/**
	 * Converts generic Maps into generic MongoDB style maps
	 * 

	 * @param obj
	 * @param fieldData
	 * @return
	 * @throws Throwable
	 */
	public static HashMap<String, DBObject> convertToMongoMap(Object obj,
			FieldMetaData fieldData) throws Throwable {
		// convert to Mongo object and set as field value
		HashMap<String, DBObject> mapToAddToDoc = new HashMap<>();
		@SuppressWarnings("unchecked")
		Map<String, Object> value = (Map<String, Object>) fieldData.getValue(obj);
		if (value != null && value.size() > 0) {
			for (Map.Entry<String, Object> entry : value.entrySet()) {
				// Every value becomes a nested document, so map values must be objects described
				// by ClassMetaData, not plain strings or numbers.
				mapToAddToDoc.put(entry.getKey(), DbObjectHelper.convertToDocument(entry.getValue()));			
			}
		}
		return mapToAddToDoc;
	}
	
	public static DBObject createUpdateDocument(String fieldName, Object value) {
		// $set changes only this field and leaves the rest of the document as it is.
		return new BasicDBObject("$set", new BasicDBObject(fieldName, value));
	}
	
	
	
	/**
	 * Constructs a bulk ID query, with optional prefixing.
	 * Useful for one-shotting a query with many _id values.
	 * 
	 * @param idPrefix  ID prefix to apply to all values in the list
	 * @param ids The list of IDs to consider.  Must be valid IDs, can not start/end with prefixed values.
	 * @return
	 */
	public static DBObject createBulkIdQuery(String idPrefix, List<String> ids) {
		List<String> keys = ids;
		// With a prefix, ids pass through buildCacheId, the same way convertToDocuments builds
		// _id, so they match stored documents. With no prefix the list is used as given.
		if (idPrefix != null) {
			keys = new ArrayList<>(ids.size());
			for (String id : ids) {
				keys.add(MongoDbHelper.buildCacheId(idPrefix, id));
			}
		}
		return new BasicDBObject(KEY_ID, new BasicDBObject("$in", keys));
	}


	public static <T extends Cacheable> List<DBObject> convertToDocuments(
			Collection<T> objects, String idPrefix, Date now) {
		List<DBObject> results = null;
		if (objects != null) {
			results = new ArrayList<>(objects.size());
			for (T vo : objects) {
				try {
					// An object that fails to convert is logged and left out, so the result can be
					// shorter than the input. The stack trace is logged only at debug level.
					results.add(convertToDocument(MongoDbHelper.buildCacheId(idPrefix, vo.getCacheId()), vo, now));
				}
				catch (Throwable th) {
					if (logger.isDebugEnabled()) {
						logger.debug("Failed to convert object to document cacheId=" + vo.getCacheId(), th);
					}
					else {
						logger.warn("Failed to convert object to document cacheId=" + vo.getCacheId());
					}
				}
			}
		}
		// Null input gives an empty list, never null.
		if (results == null) {
			results = new ArrayList<>();
		}
		return results;
	}


	public static boolean isExpired(DBObject document, Date expiration) {
		Date lastAccessed = (Date)document.get(KEY_LAST_ACCESSED);
		// Expired only when both dates exist and expiration is strictly later. With lastAccessed
		// at 10:00, an expiration of 10:01 is expired; one of 10:00 is not.
		return lastAccessed != null && expiration != null && expiration.after(lastAccessed);
	}
}
