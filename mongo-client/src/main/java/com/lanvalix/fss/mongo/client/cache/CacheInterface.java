package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every method takes the same idPrefix role: it becomes part of each document's key, so a document
 * inserted under one prefix is found, updated or removed only by calls that pass that same prefix.
 * Instances are handed out per cache name by MongoDbCacheFactory.
 */
public interface CacheInterface {

    /**
     * Retrieves 0 or more documents from the cache.
     * 
     * @param collectionName
     * @param ids The document keys
     * @param idPrefix A prefix to prefix to the ids.
     * @param clazz The Java class of the object represented by the mongo document.
     * @param expires Documents last accessed before this date are treated as expired.
     * @param now The time to record as the last access of the found documents.
     * @return A mapping of ids to objects.  If no objects are found, an empty map is returned.
     */
    <T extends Cacheable> Map<String, T> retrieveDocuments(String collectionName, List<String> ids, String idPrefix,
		Class<T> clazz, Date expires, Date now);

    /**
     * Inserts 0 or more documents.
     * 
     * @param collectionName
     * @param records The objects to insert.
     * @param idPrefix This prefix will be added to each object's natural id to generate the mongo primary key.
     * @param cacheTimestamp  The time to mark the inserted records as having been cached.
     */
    <T extends Cacheable> void insertDocuments(String collectionName, Collection<T> records, String idPrefix,
	Date cacheTimestamp);

    /**
     * Removes 0 or more documents.
     * 
     * @param collectionName
     * @param ids The document keys
     * @param idPrefix A prefix to apply to the ids.
     */
    void removeDocuments(String collectionName, List<String> ids, String idPrefix);

    /**
     * Updates a long field of a group of cached records.
     *
     * @param collectionName
     * @param ids  The list of ids.
     * @param idPrefix  An idPrefix currently applied to the cached items.
     * @param fieldName  A fieldName present on the cached items.
     * @param value  The value to assign to the field.
     */
    <T extends Cacheable> void updateLongValue(String collectionName, List<String> ids, String idPrefix,
	String fieldName, long value);



    /**
     * Cleans up (closes out) any resources held by this cache.
     */
    void destroy();

}
