/*
 * Implements CacheInterface with no storage: every read misses, and every insert, removal, update
 * and destroy is ignored without error.
 */
package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An implementation of mongo cache that (silently) performs no actions.
 */
public class NoCache implements CacheInterface {

    @Override
    public <T extends Cacheable> Map<String, T> retrieveDocuments(String collectionName, List<String> ids, String idPrefix, Class<T> clazz, Date expires, Date now) {
	// Returns the shared immutable empty map, so callers cannot add entries to the result.
	return Collections.EMPTY_MAP;
    }

    @Override
    public <T extends Cacheable> void insertDocuments(String collectionName, Collection<T> records, String idPrefix, Date now) {
	//DO NOTHING
    }

    @Override
    public void removeDocuments(String collectionName, List<String> ids, String idPrefix) {
	//DO NOTHING
    }

    @Override
    public void destroy() {
        //DO NOTHING
    }

    @Override
    public <T extends Cacheable> void updateLongValue(String collectionName, List<String> ids, String idPrefix, String fieldName, long value) {
        //DO NOTHING
    }
}
