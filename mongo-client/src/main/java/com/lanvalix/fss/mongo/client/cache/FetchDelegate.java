package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.List;

/**
 * Defines an interface for any class that fetches data which can be held in a cache.
 *
 * @param <T> The type of collection returned
 * @param <V> The type of exception thrown by the fetch() method.
 */
public interface FetchDelegate<T extends CacheableCollection<? extends Cacheable>, V extends Throwable> {

    /**
     * Returns a collection of objects which relate to the "ids" parameter.
     *
     * @param ids The input criteria (probably object ids) which tell the fetch method what objects need to be retrieved.
     *
     * @return A collection of objects.
     */
    T fetch(List<String> ids) throws V;

    /**
     * Returns a new, empty collection of the T type.
     */
    T emptyResults();

}
