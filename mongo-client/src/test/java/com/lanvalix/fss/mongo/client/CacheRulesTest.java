/*
 * Checks cache rules that need no database. The MockCache drops expired entries, host lists and
 * write-concern names are parsed from text, and the factory falls back to NoCache for a name
 * without hosts. tearDown clears the host property and resets all caches, so factory state does
 * not carry from one test to the next.
 */
package com.lanvalix.fss.mongo.client;

import static org.junit.Assert.*;

import com.lanvalix.fss.mongo.client.MongoDbCacheTest.Item;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.MockCache;
import com.lanvalix.fss.mongo.client.cache.MongoDbCacheFactory;
import com.lanvalix.fss.mongo.client.cache.NoCache;
import com.mongodb.ServerAddress;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CacheRulesTest {

	@After
	public void tearDown() {
		System.clearProperty("mongodb.host.a");
		MongoDbCacheFactory.resetAllCaches();
	}

	@Test
	public void testMockCacheExpiry() {
		MongoDbCacheFactory.setMockMode(true);
		CacheInterface cache = MongoDbCacheFactory.getCache("mock");
		assertTrue(cache instanceof MockCache);
		List<String> ids = Collections.singletonList("1");
		// The entry is stored ten minutes in the past. An expiry equal to that time still hits,
		// while an expiry of now makes it expired.
		Date stored = MongoDbHelper.getTimeOffset_DownToMinute(-10);
		cache.insertDocuments("Item", Collections.singletonList(new Item("1", "one")), "p", stored);

		// Result keys are prefix|id, here "p|1".
		assertEquals("one", cache.retrieveDocuments("Item", ids, "p", Item.class, stored, stored).get("p|1").getName());
		assertTrue(cache.retrieveDocuments("Item", ids, "p", Item.class, new Date(), new Date()).isEmpty());
		// The expired entry was removed
		assertTrue(cache.retrieveDocuments("Item", ids, "p", Item.class, null, null).isEmpty());
	}

	@Test
	public void testHostsAndWriteConcern() throws Exception {
		// Comma-separated host:port pairs become ServerAddress values in the same order.
		System.setProperty("mongodb.host.a", "alpha:27017,beta:27018");
		assertEquals(Arrays.asList(new ServerAddress("alpha", 27017), new ServerAddress("beta", 27018)),
				MongoDbHelper.lookupMongoDbHosts());

		assertEquals(WriteConcernProperty.MAJORITY, WriteConcernProperty.lookup("majority"));
		// An unknown name gives null, not an exception.
		assertNull(WriteConcernProperty.lookup("sometimes"));
	}

	@Test
	public void testNoCacheWithoutHosts() {
		CacheInterface cache = MongoDbCacheFactory.getCache("nohosts");
		assertTrue(cache instanceof NoCache);
		// The second call returns the same instance, so the factory keeps its choice per cache
		// name.
		assertSame(cache, MongoDbCacheFactory.getCache("nohosts"));
	}
}
