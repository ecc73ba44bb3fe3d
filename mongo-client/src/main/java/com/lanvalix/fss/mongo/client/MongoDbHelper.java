package com.lanvalix.fss.mongo.client;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.CacheableCollection;
import com.lanvalix.fss.mongo.client.cache.FetchDelegate;
import com.lanvalix.fss.mongo.client.cache.MongoDbCache;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for cached MongoDB fetches, cache id building and reading JVM system properties
 * into driver settings.
 */
public class MongoDbHelper {

	private static final Logger logger = LoggerFactory.getLogger(MongoDbHelper.class);
	
	
	/**
	 * Calculates a date that represents the current time, down to the
	 * minute.
	 * 
	 * @return
	 */
	public static Date getTimeNow_DownToMinute() {
		return getTimeOffset_DownToMinute(0);
	}
	
	/**
	 * Calculates a date that represents the current time shifted by the given
	 * number of minutes, down to the minute.
	 * 
	 * @param offsetMinutes
	 * @return
	 */
	public static Date getTimeOffset_DownToMinute(int offsetMinutes) {
		// Calendar.getInstance uses the default time zone. Seconds and millis are cleared before
		// the offset is added, so the result always falls on a whole minute: 10:17:42.500 with
		// offset -5 gives 10:12:00.000.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, offsetMinutes);
		return cal.getTime();
	}
	
	/**
	 * Performs a "cached" query.
	 * <ol>
	 * <li>Calls {@code cache.retrieveDocuments(...)} to get any cached values from MongoDB</li> 
	 * <li>Calls {@code delegate.fetch(...)} passing in the list of values to fetch.  This is handled 
	 * as one call to fetch everything that is NOT in the cache.  This is to allow a service
	 * class to perform a single query and return all the records to be merged with the cached values.</li>
	 * <li>Takes all the records read from the service and inserts them into the cache, using
	 * the insertDocuments call</li>
	 * <li>Returns the combined list of data (from cache + provider)</li>
	 * </ol>
	 * 
	 * @param cache
	 * @param documentsToFetch
	 * @param idPrefix
	 * @param clazz
	 * @param expires
	 * @param now
	 * @param delegate
	 * @return
	 * @throws V
	 */
	public static <T extends Cacheable, U extends CacheableCollection<T>, V extends Throwable> U performCachedFetch(
			CacheInterface cache,
			List<String> documentsToFetch, 
			String idPrefix, 
			Class<T> clazz, 
		    Date expires,
		    Date now,
			FetchDelegate<U, V> delegate) throws V {
		
		String collectionName = null;
		U results = null;
		int fetchedCount = 0;
		
		// Perform look up in cache for each requested document
		collectionName = clazz.getSimpleName();
		Map<String, T> cachedResults = cache.retrieveDocuments(collectionName, documentsToFetch, idPrefix, clazz, expires, now);
		
		// Construct list of misses that we'll allow the delegate to fetch
		List<String> lookupList = buildCacheMisses(cachedResults, documentsToFetch, idPrefix);
		// The delegate is called only when something missed. On a full hit it is never called and
		// emptyResults() supplies the container for the cached values.
		if (lookupList.size() > 0) {
			results = delegate.fetch(lookupList);
		}
		// This is null either because nothing missed or because the delegate itself returned null.
		if (results == null) {
			results = delegate.emptyResults();
		}
		List<T> providerValues = results.getCacheableResults();
		fetchedCount = providerValues.size();
		
		// Insert what was fetched from the provider into the cache
		if (providerValues.size() > 0) {
			// Without a caller-supplied time, inserted documents are stamped with the current
			// minute.
			Date insertionDate = now != null ? now : getTimeNow_DownToMinute();
			cache.insertDocuments(collectionName, providerValues, idPrefix, insertionDate);
		}
		
		// Add cached results to output
		results.addCachedResults(cachedResults.values());
		
		// totalAsked counts duplicate ids in documentsToFetch, so it can exceed the hits plus
		// fetches.
		logCache(clazz.getName(), documentsToFetch.size(), fetchedCount, cachedResults.size());

		return results;
	}
	
	/**
	 * Generates a list of cache lookups that were not found (considered a "miss").
	 * For misses, as we are ultimately interested in looking up the underlying PET_ID (or other ID)
	 * we return a list of the underlying IDs without the cache prefixing.
	 * 
	 * @param cachedResults Cached results that were found
	 * @param documentList The actual documents to consider (as specified by user)
	 * @param idPrefix The cache prefix to apply when considering look-up values
	 * @return A list of IDs that need to be retrieved from our data provider (as specified by query)
	 */
	static List<String> buildCacheMisses(Map<String, ?> cachedResults, List<String> documentList, String idPrefix) {
		// Lookups use the prefixed cache id, but misses keep the raw id. With prefix "PET" and key
		// "42", "PET|42" is checked and "42" is returned. Duplicate keys stay duplicated and order
		// follows documentList.
		List<String> misses = new ArrayList<>();
		for (String key : documentList) {
			// We want to look up with caching (prefix) but we want to extract from provider by ID
			// so use an extra list to hold the original values
			if (!cachedResults.containsKey(buildCacheId(idPrefix, key))) {
				misses.add(key);
			}
		}
		return misses;
	}
	
	/**
	 * Generates debug log entry for successful cache load if debugging enabled.  
	 * 
	 * @param category Name of the value class being fetched
	 * @param totalAsked Total number of records attempted to be loaded (cached + non-cached)
	 * @param providerFetches Total number of records fetched from the provider (non-cached).
	 * @param cacheFetches Total number of records fetched from the cache.
	 */
	static void logCache(String category, int totalAsked, int providerFetches, int cacheFetches) {
		if (logger != null && logger.isDebugEnabled()) {
			int totalFetched = providerFetches + cacheFetches;
			logger.debug("query_stats(category=" + category + ",totalAsked=" + totalAsked + ",totalFetched=" + totalFetched + "cacheFetches=" + cacheFetches + "providerFetches = " + providerFetches + ")");
		}
	}
	
	/**
	 * Null or empty parts are skipped, and the separator is added only when both are present.
	 * ("PET","42") gives "PET|42", (null,"42") gives "42", ("PET",null) gives "PET", and both
	 * empty gives "".
	 */
	public static String buildCacheId(String idPrefix, String id) {
		StringBuilder sb = new StringBuilder(100);
		if (idPrefix != null && !idPrefix.isEmpty()) {
			sb.append(idPrefix);
		}
		if (id != null && !id.isEmpty()) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(id);
		}
		return sb.toString();
	}	
	
	/**
	 * An unset property returns the default silently. An unparsable one logs a warning and also
	 * returns the default.
	 */
	public static int getConfiguredIntegerProperty(String propertyName, int defaultValue) {
		int value = defaultValue;
		String prop = System.getProperty(propertyName);
		if (prop != null) {
			try {
				value = Integer.parseInt(prop);
			} catch (NumberFormatException ex) {
				logger.warn("Failed to parse property \"" + propertyName + "\" value of \"" + prop + "\".  Defaulting to " + value);
			}
		}
		return value;
	}
	
	/**
	 * When the property is set, any value other than "true" in any case yields false, not the
	 * default.
	 */
	public static boolean getConfiguredBooleanProperty(String propertyName, boolean defaultValue) {
		boolean value = defaultValue;
		String prop = System.getProperty(propertyName);
		if (prop != null) {
			value = Boolean.valueOf(prop);
		}
		return value;
	}
	
	/**
	 * defaultValue is used only when the property is unset and must not be null then. A value
	 * matching none of the names, case-insensitively, gives primary.
	 */
	public static ReadPreference getConfiguredReadPreferenceProperty(String propertyName, String defaultValue) {
		ReadPreference value = ReadPreference.primary();
		String prop = System.getProperty(propertyName);
		if (prop == null) {
			prop = defaultValue;
		}
		if (prop.equalsIgnoreCase(MongoDbCache.NEAREST)) {
			value = ReadPreference.nearest();
		}
		else if (prop.equalsIgnoreCase(MongoDbCache.PRIMARY)) {
			value = ReadPreference.primary();
		}
		else if (prop.equalsIgnoreCase(MongoDbCache.PRIMARY_PREFERRED)) {
			value = ReadPreference.primaryPreferred();
		}
		else if (prop.equalsIgnoreCase(MongoDbCache.SECONDARY)) {
			value = ReadPreference.secondary();
		}
		else if (prop.equalsIgnoreCase(MongoDbCache.SECONDARY_PREFERRED)) {
			value = ReadPreference.secondaryPreferred();
		}
		return value;
	}
	
	
	/**
	 * Determines the hosts for MongoDB by looking through the JVM properties for ones of the format <i>mongodb.host.??</i> where
	 * <i>??</i> is any value. The final host value is a comma delimited list of MongoDb hosts to be used.
	 * @return
	 */
	public static List<ServerAddress> lookupMongoDbHosts() {
		// Every system property whose key starts with "mongodb.host." contributes. Host order
		// follows the Properties key order, which is unspecified. Only the whole value is trimmed,
		// so spaces after commas stay in each host string. Unresolvable hosts are logged and
		// skipped, so the list may be empty.
		List<ServerAddress> hosts = new ArrayList<>();
		Properties props = java.lang.System.getProperties();
		for (Iterator<Object> itr = props.keySet().iterator(); itr.hasNext();) {
			String key = itr.next().toString();
			if (key.startsWith(MongoDbCache.PROPERTY_HOST_PREFIX)) {
				String hostName = props.getProperty(key);
				if (hostName != null && !hostName.isEmpty()) {
					List<String> hostArray = Arrays.asList(hostName.trim().split(","));
					for (String s : hostArray) {
						try {
							hosts.add( new ServerAddress(s));
						} catch (UnknownHostException ex) {
							logger.warn("MongoDB host " + s + " could not be found.  Reason: UnknownHostException");
						}
					}
				}
			}
		}
		return hosts;
	}
}
