/*
 * Starts an in-memory MongoDB server on a free loopback port and points the cache at it through
 * system properties. It then fetches the same three book ids twice with
 * MongoDbHelper.performCachedFetch, using Provider as the source behind the cache. Provider fills
 * Books.fetched, and results taken from the cache arrive through Books.addCachedResults, so each
 * round prints how the ids split between the two lists. The host properties are set before
 * MongoDbCacheFactory.getCache is called. Hit, miss and put counts for Book are printed, and then
 * finally resets the caches and stops the server.
 */
package com.lanvalix.fss.examples.mongo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.MongoDbHelper;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.CacheableCollection;
import com.lanvalix.fss.mongo.client.cache.FetchDelegate;
import com.lanvalix.fss.mongo.client.cache.MongoDbCacheFactory;
import com.lanvalix.fss.mongo.client.perfmon.MongoDbCacheSnapShot;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** Fetches books twice through the MongoDB cache on an in-memory MongoDB server: misses first, hits second. */
public class MongoExample {
	public static void main(String[] args) {
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
		System.setProperty("org.slf4j.simpleLogger.log.de.bwaldvogel", "off");
		MongoServer server = new MongoServer(new MemoryBackend());
		// Port 0 lets the system choose a port. The actual port is read back for mongodb.host.1.
		server.bind("127.0.0.1", 0);
		System.setProperty("mongodb.host.1", "127.0.0.1:" + server.getLocalAddress().getPort());
		// The stand-in server refuses the insert flag continue-on-error
		System.setProperty("mongodb.continue_on_error", "false");
		try {
			CacheInterface cache = MongoDbCacheFactory.getCache("library");
			System.out.println("cache: " + cache.getClass().getSimpleName() + " on " + System.getProperty("mongodb.host.1"));
			List<String> ids = Arrays.asList("1", "2", "3");
			for (int round = 1; round <= 2; round++) {
				// Each round gets a new Books, so the printed lists show only that round's split,
				// not a running total.
				Books books = MongoDbHelper.performCachedFetch(cache, ids, "catalog", Book.class, null, null, new Provider());
				System.out.println("fetch " + round + ": " + books.fetched.size() + " from provider " + books.fetched
						+ ", " + books.cached.size() + " from cache " + books.cached);
			}
			// The statistics are looked up under "Book", the simple name of the cached class.
			MongoDbCacheSnapShot stats = MongoDbCacheSnapShot.getInstance("Book");
			System.out.println("stats: queries=" + stats.getQueries() + " hits=" + stats.getHitCount() + " misses="
					+ stats.getMissCount() + " puts=" + stats.getPutCount() + " expirations=" + stats.getExpirations());
		}
		finally {
			MongoDbCacheFactory.resetAllCaches();
			server.shutdownNow();
		}
	}

	/** The slow provider the cache stands in front of. */
	static class Provider implements FetchDelegate<Books, RuntimeException> {
		/**
		 * Returns one Book per id asked for, in the same order, with the title "Book " plus the
		 * id. An empty id list gives an empty Books.
		 */
		public Books fetch(List<String> ids) {
			Books books = new Books();
			for (String id : ids) {
				books.fetched.add(new Book(id, "Book " + id));
			}
			return books;
		}

		public Books emptyResults() {
			return new Books();
		}
	}

	public static class Books implements CacheableCollection<Book> {
		final List<Book> fetched = new ArrayList<>();
		final List<Book> cached = new ArrayList<>();

		/**
		 * Only books that came from Provider are offered for caching. Books delivered from the
		 * cache stay in the separate cached list and are not offered again.
		 */
		public List<Book> getCacheableResults() {
			return fetched;
		}

		/**
		 * Appends, so cache hits add up across calls on the same Books.
		 */
		public void addCachedResults(Collection<Book> collection) {
			cached.addAll(collection);
		}
	}

	public static class Book implements Cacheable {
		private String id;
		private String title;

		public Book() {
		}

		Book(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * The cache id is the same value as getId().
		 */
		public String getCacheId() {
			return id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * A book prints as id:title, for example 2:Book 2. This is how the two lists appear in the
		 * output.
		 */
		public String toString() {
			return id + ":" + title;
		}
	}
}
