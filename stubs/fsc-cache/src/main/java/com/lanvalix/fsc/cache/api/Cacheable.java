// Stand-in for the maker's com.lanvalix.fsc.cache.api.Cacheable (library not available here).
package com.lanvalix.fsc.cache.api;

/** An object that can be kept in a cache: its id within its collection. */
public interface Cacheable {
    String getCacheId();
}
