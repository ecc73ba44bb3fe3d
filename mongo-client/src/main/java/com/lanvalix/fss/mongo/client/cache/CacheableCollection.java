package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.List;

/**
 * Interface for any collection that can be injected with documents fetched from a cache.
 *
 * @param <T> The type of document in the collection.
 */
public interface CacheableCollection<T extends Cacheable> {

    List<T> getCacheableResults();

    /**
     * Receives documents served from a cache so they sit alongside the fetched results.
     */
    void addCachedResults(Collection<T> collection);
}
