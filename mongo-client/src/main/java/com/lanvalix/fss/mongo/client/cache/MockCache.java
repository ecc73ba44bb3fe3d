/*
 * Keeps cache entries in an in-memory HashMap so code written against CacheInterface can run
 * without a MongoDB server. Every operation builds its map key with makeId from the collection
 * name, an optional prefix and the record id, so an entry stored by add or insertDocuments is
 * found only by a call passing the same three parts. Each entry carries a last-accessed date that
 * retrieveDocuments compares with the expiry cutoff and then refreshes, while updateLongValue
 * changes payloads in place through reflection.
 */
package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.MongoDbHelper;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MockCache<A extends Cacheable> implements CacheInterface {
    
    /**
     * Keyed by makeId output such as "users:p:42"; each value pairs the stored object with its
     * last-accessed date.
     */
    private Map<String, CacheEntry> cache;
    
    public MockCache() {
	cache = new HashMap<String, CacheEntry>();
    }
    
    public void add(String collectionName, A value, Date lastAccessed) {
	add(collectionName, null, value, lastAccessed);
    }
    
    public void add(String collectionName, String idPrefix, A value, Date lastAccessed) {
	// The key comes from the object's own getCacheId, so adding another object with the same
	// collection, prefix and id replaces the earlier one.
	cache.put(makeId(collectionName, idPrefix, value.getCacheId()), new CacheEntry(value, lastAccessed));
    }
    
    public A get(String collectionName, String id) {
	return get(collectionName, null, id);
    }
    
    public A get(String collectionName, String idPrefix, String id) {
	A result = null;
	CacheEntry entry = cache.get(makeId(collectionName, idPrefix, id));
	if (entry != null) {
	    result = (A)entry.getPayload();
	}
	return result;
    }

    @Override
    public <T extends Cacheable> Map<String, T> retrieveDocuments(String collectionName, List<String> ids, String idPrefix, Class<T> clazz, Date expires, Date now) {
	Map<String, T> results = new TreeMap<String, T>();
	for (String documentId : ids) {
	    String cacheId = makeId(collectionName, idPrefix, documentId);
	    CacheEntry entry = cache.get(cacheId);
	    if (entry != null) {
		// An entry is kept when no cutoff is given or its last access is at or after the cutoff:
		// with expires at 10:00, an entry accessed at 10:00 is returned, and one accessed at 9:59
		// is removed from the map and left out.
		if (expires == null || !expires.after(entry.getLastAccessed())) {
		    entry.setLastAccessed(now);
		    // The result key is built by MongoDbHelper.buildCacheId rather than makeId, so it does
		    // not carry the collection name.
		    results.put(MongoDbHelper.buildCacheId(idPrefix, documentId), (T)entry.getPayload());
		} else {
		    cache.remove(cacheId);
		}
	    }
	}
        return results;
    }

    @Override
    public <T extends Cacheable> void insertDocuments(String collectionName, Collection<T> records, String idPrefix, Date now) {
	for (T record : records) {
	    cache.put(makeId(collectionName, idPrefix, record.getCacheId()), new CacheEntry(record, now));
	}
    }

    @Override
    public void removeDocuments(String collectionName, List<String> ids, String idPrefix) {
	for (String id : ids) {
	    cache.remove(makeId(collectionName, idPrefix, id));
	}
    }
    
    @Override
    public void destroy() {
	cache.clear();
    }

    /**
     * Generates an id used as the "key" into the local cache
     */
    private String makeId(String collectionName, String idPrefix, String primaryKey) {
	StringBuilder builder = new StringBuilder(collectionName);
	// A null or empty prefix is dropped: ("users", null, "42") gives "users:42" and ("users", "p",
	// "42") gives "users:p:42".
	if (idPrefix != null && idPrefix.length() > 0) {
	    builder.append(":").append(idPrefix);
	}
	builder.append(":").append(primaryKey);
	
	return builder.toString();
    }

    @Override
    public <T extends Cacheable> void updateLongValue(String collectionName, List<String> ids, String idPrefix, String fieldName, long value) {
	for (String id : ids) {
	    String cacheId = makeId(collectionName, idPrefix, id);
	    CacheEntry entry = cache.get(cacheId);
	    if (entry != null) {
		Object payload = entry.getPayload();
		if (payload != null) {
		    try {
			// Derives the setter from the field name, e.g. "hitCount" becomes setHitCount, which
			// must take a primitive long; ids with no entry or a null payload are skipped.
			String setterName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
			Method m = payload.getClass().getMethod(setterName, long.class);
			m.invoke(payload, new Long(value));
		    } catch (Exception ex) {
			throw new RuntimeException("Payload " + payload.getClass() + " does not support a field " + fieldName, ex);
		    }
		}
	    }
	}
    }
    
    private static final class CacheEntry {
	private Object payload;
	private Date lastAccessed;
	
	public CacheEntry(Object payload, Date lastAccessed) {
	    this.payload = payload;
	    this.lastAccessed = lastAccessed;
	}

	public Object getPayload() {
	    return payload;
	}

	public Date getLastAccessed() {
	    return lastAccessed;
	}

	public void setLastAccessed(Date lastAccessed) {
	    this.lastAccessed = lastAccessed;
	}
    }

}
