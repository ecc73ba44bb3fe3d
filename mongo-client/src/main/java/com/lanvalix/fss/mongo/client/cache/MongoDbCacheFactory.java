package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fss.mongo.client.MongoDbHelper;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class responsible for maintaining a series of named CacheInterface objects.
 * <p/>
 * If a Cache does not already exist for a particular cacheName, then this factory creates one.
 */
public class MongoDbCacheFactory {

    private static final Logger logger = LoggerFactory.getLogger(MongoDbCacheFactory.class);

    public static final String PROPERTY_MONGODB_CLIENT_CLASS = "mongodb.clientclass";
    public static final String DEFAULT_MONGODB_CLIENT_CLASS = "com.mongodb.MongoClient";

    /**
     * Keyed by "cache name"
     */
    private static Map<String, CacheInterface> caches = new HashMap<String, CacheInterface>();
    private static boolean mockMode = false;

    /**
     * Returns an existing cache or creates a new cache for the given name.
     * If no MongoDB cache can be created, a NoCache instance is returned instead.
     */
    public static CacheInterface getCache(String name) {

        CacheInterface cache = null;
        // Lookup, creation and registration happen under one lock, so concurrent callers with the
        // same name always receive the same instance.
        synchronized (caches) {
            cache = caches.get(name);
            if (cache == null) {
                // Mock mode only affects caches created from now on; a name already in the map
                // keeps its existing instance.
                if (mockMode) {
                    cache = new MockCache<>();
                } else {
                    // A missing driver or an empty host list both leave cache null and fall
                    // through to the NoCache fallback below.
                    if (isMongoDBDriverOnClasspath()) {
                        List<ServerAddress> mongoDbHosts = MongoDbHelper.lookupMongoDbHosts();
                        if (mongoDbHosts.size() > 0) {
                            cache = new MongoDbCache(mongoDbHosts, name);
                        } else {
                            logger.warn("No viable MongoDB hosts could be found.  Make sure you set configuration properties \"mongodb.host.xx\".  Provider caching will be disabled.");
                        }
                    } else {
                        logger.warn("MongoDb java driver not found on classpath.");
                    }
                }

                if (cache == null) {
                    /*
                     Set to a null implementation so we don't keep trying to re-establish.
                     */
                    cache = new NoCache();
                }
                caches.put(name, cache);
            }
        }
        return cache;
    }

    /**
     * Checks whether the configured MongoDB client class can be loaded.
     */
    public static boolean isMongoDBDriverOnClasspath() {
        boolean success = false;

        // The probed class can be overridden through the mongodb.clientclass system property.
        // Catching Throwable also turns linkage errors into false, not just a missing class.
        String className = System.getProperty(PROPERTY_MONGODB_CLIENT_CLASS, DEFAULT_MONGODB_CLIENT_CLASS);
        try {
            Class.forName(className);
            success = true;
        } catch (Throwable th) {
            logger.info("MongoDB Driver is not on the classpath.  Provider caching will be disabled.");
        }
        return success;
    }

    public static void resetEverything() {
        mockMode = false;
        resetAllCaches();
    }

    /**
     * Sets a flag to create MockCache instances instead of MongoCache instances if needed.
     *
     * @param newMockMode
     */
    public static void setMockMode(boolean newMockMode) {
        mockMode = newMockMode;
    }

    /**
     * Removes and destroys all caches and turns off mock mode.
     */
    public static void resetAllCaches() {
        synchronized (caches) {
            // Keys are copied first because resetCache removes from the map while looping;
            // iterating keySet directly would throw ConcurrentModificationException.
            for (String key : new ArrayList<String>(caches.keySet())) {
                resetCache(key);
            }
        }
        mockMode = false;
    }

    /**
     * Removes and destroys a particular cache.
     *
     * @param name
     */
    public static void resetCache(String name) {
        synchronized (caches) {
            CacheInterface cache = caches.remove(name);
            if (cache != null) {
                cache.destroy();
            }
        }
    }

    /**
     * Registers a cache under the given name.
     *
     * @return The cache previously registered under that name, if any.
     */
    public static CacheInterface setCache(String name, CacheInterface cache) {
        CacheInterface old = null;
        synchronized (caches) {
            // The replaced cache is not destroyed; the caller owns the returned instance and must
            // release it.
            old = caches.put(name, cache);
        }
        return old;
    }


}
