/*
 * Tests the MongoDB-backed cache against an in-memory MongoServer on a free local port, whose
 * address reaches the cache factory through the mongodb.host.1 system property. Before each test,
 * statistics are reset and a MongoDbCache is taken from the factory. After each test, all caches
 * are reset. The tests cover the read-through fetch of performCachedFetch with its hit, miss and
 * expiry counts, direct insert, update and remove, and the mapping of nested, collection, array,
 * enum, map and generic fields into documents and back. The nested types at the end are the stored
 * documents.
 */
package com.lanvalix.fss.mongo.client;

import static org.junit.Assert.*;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.CacheableCollection;
import com.lanvalix.fss.mongo.client.cache.FetchDelegate;
import com.lanvalix.fss.mongo.client.cache.MongoDbCache;
import com.lanvalix.fss.mongo.client.cache.MongoDbCacheFactory;
import com.lanvalix.fss.mongo.client.perfmon.CacheStat;
import com.lanvalix.fss.mongo.client.perfmon.MongoDbCacheSnapShot;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MongoDbCacheTest {

	private static MongoServer server;
	private CacheInterface cache;
	/**
	 * Ids the last fetch had to load through the delegate. It is cleared at the start of each
	 * fetch, so an empty list means no id was loaded.
	 */
	private final List<String> fetched = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		server = new MongoServer(new MemoryBackend());
		// Port 0 binds a free port, which is then read back for the host property.
		server.bind("127.0.0.1", 0);
		// The stand-in server refuses the insert flag continue-on-error
		System.setProperty("mongodb.continue_on_error", "false");
		// Must be set before setUp's first getCache, which asserts a MongoDbCache instead of the
		// NoCache seen without hosts.
		System.setProperty("mongodb.host.1", "127.0.0.1:" + server.getLocalAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("mongodb.host.1");
		System.clearProperty("mongodb.continue_on_error");
		server.shutdownNow();
	}

	@Before
	public void setUp() {
		MongoDbCacheSnapShot.resetStats();
		cache = MongoDbCacheFactory.getCache("cachetest");
		assertTrue(cache instanceof MongoDbCache);
	}

	@After
	public void tearDown() {
		MongoDbCacheFactory.resetAllCaches();
	}

	private Items fetch(String prefix, Date expires, Date now, String... ids) {
		fetched.clear();
		// expires marks the age beyond which a cached entry counts as expired (null: never), and
		// now is the time stored with newly fetched entries.
		return MongoDbHelper.performCachedFetch(cache, Arrays.asList(ids), prefix, Item.class, expires, now,
				new FetchDelegate<Items, RuntimeException>() {
					// Records the missed ids and builds each item with the name "name of <id>", so
					// tests can check both which ids missed and what was cached.
					public Items fetch(List<String> misses) {
						fetched.addAll(misses);
						Items items = new Items();
						for (String id : misses) {
							items.list.add(new Item(id, "name of " + id));
						}
						return items;
					}

					public Items emptyResults() {
						return new Items();
					}
				});
	}

	@Test
	public void testCachedFetch() {
		Date now = MongoDbHelper.getTimeNow_DownToMinute();
		assertEquals(3, fetch("p1", null, now, "a", "b", "c").list.size());
		assertEquals(Arrays.asList("a", "b", "c"), fetched);

		Items second = fetch("p1", null, now, "a", "b", "c");
		assertTrue(fetched.isEmpty());
		assertEquals(3, second.list.size());
		assertEquals("name of b", second.byId().get("b").getName());

		// Another prefix is a separate key space
		fetch("p2", null, now, "a", "d");
		assertEquals(Arrays.asList("a", "d"), fetched);

		// Stored two hours ago; anything older than one hour is expired
		fetch("old", null, MongoDbHelper.getTimeOffset_DownToMinute(-120), "x");
		Items again = fetch("old", MongoDbHelper.getTimeOffset_DownToMinute(-60), now, "x");
		assertEquals(Arrays.asList("x"), fetched);
		assertEquals(1, again.list.size());
		fetch("old", MongoDbHelper.getTimeOffset_DownToMinute(-60), now, "x");
		assertTrue(fetched.isEmpty());

		CacheStat stat = MongoDbCacheSnapShot.getStat("Item");
		// Per-id counts over the five fetches: 3+3+2+1+1+1 = 11 queries. Hits are the second p1
		// fetch (3) plus the last one (1). Misses are 3+2+1 = 6. The expired x counts as neither a
		// hit nor a miss, but adds one expiration and one delete. Puts are 3+2+1+1 = 7.
		assertEquals(11, stat.getQueries());
		assertEquals(4, stat.getHits());
		assertEquals(6, stat.getMisses());
		assertEquals(1, stat.getExpirations());
		assertEquals(1, stat.getDeletes());
		assertEquals(7, MongoDbCacheSnapShot.getInstance("Item").getPutCount());
		assertEquals(4, MongoDbCacheSnapShot.getInstance().getHitCount());
	}

	@Test
	public void testUpdateAndRemove() {
		Date now = MongoDbHelper.getTimeNow_DownToMinute();
		List<String> ids = Arrays.asList("1", "2");
		cache.insertDocuments("Item", Arrays.asList(new Item("1", "one"), new Item("2", "two")), "u", now);
		cache.updateLongValue("Item", Collections.singletonList("2"), "u", "count", 42L);
		Map<String, Item> found = cache.retrieveDocuments("Item", ids, "u", Item.class, null, now);
		// Item 1 was never updated, so its count stays at the long default of 0.
		assertEquals(0, found.get("u|1").getCount());
		assertEquals(42, found.get("u|2").getCount());

		cache.removeDocuments("Item", ids, "u");
		assertTrue(cache.retrieveDocuments("Item", ids, "u", Item.class, null, now).isEmpty());

		CacheStat stat = MongoDbCacheSnapShot.getStat("Item");
		// Three writes: two inserted items and one update. Two deletes from removeDocuments. Two
		// hits on the first retrieve, two misses after removal.
		assertEquals(3, stat.getWrites());
		assertEquals(2, stat.getDeletes());
		assertEquals(2, stat.getHits());
		assertEquals(2, stat.getMisses());
	}

	@Test
	public void testConversionRoundTrip() {
		Holder h = new Holder();
		h.setId("h");
		h.setColor(Color.GREEN);
		h.setItem(new Item("n", "nested"));
		h.setItems(Arrays.asList(new Item("l1", "first"), new Item("l2", "second")));
		h.setArray(new Item[] {new Item("a1", "arr")});
		h.setColors(EnumSet.of(Color.RED, Color.GREEN));
		h.setMap(new HashMap<>(Collections.singletonMap("k", new Item("m", "mapped"))));
		// With a null prefix the key is the bare id, as the lookup of "h" below shows.
		cache.insertDocuments("Holder", Collections.singletonList(h), null, new Date());

		Holder r = cache.retrieveDocuments("Holder", Collections.singletonList("h"), null, Holder.class, null, null).get("h");
		assertEquals(Color.GREEN, r.getColor());
		assertEquals("nested", r.getItem().getName());
		assertEquals("second", r.getItems().get(1).getName());
		assertEquals("arr", r.getArray()[0].getName());
		assertEquals(EnumSet.of(Color.RED, Color.GREEN), r.getColors());
		assertEquals("mapped", r.getMap().get("k").getName());
	}

	@Test
	public void testGenericElementTypes() {
		Generic<Item> g = new Generic<>();
		g.setId("g");
		g.setWildcard(Arrays.asList(new Item("w", "wild")));
		g.setVariable(Arrays.asList(new Item("v", "var")));
		cache.insertDocuments("Generic", Collections.singletonList(g), null, new Date());

		Generic<?> r = cache.retrieveDocuments("Generic", Collections.singletonList("g"), null, Generic.class, null, null).get("g");
		assertEquals("wild", r.getWildcard().get(0).getName());
		assertEquals("var", r.getVariable().get(0).getName());
	}

	public enum Color { RED, GREEN }

	/**
	 * A document with id, name and count. getCacheId supplies the id part of its cache key.
	 */
	public static class Item implements Cacheable {
		private String id;
		private String name;
		private long count;

		public Item() {
		}

		public Item(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getCacheId() { return id; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public long getCount() { return count; }
		public void setCount(long count) { this.count = count; }
	}

	/**
	 * The collection performCachedFetch works with. getCacheableResults exposes the list, and
	 * addCachedResults appends cached items to it.
	 */
	public static class Items implements CacheableCollection<Item> {
		final List<Item> list = new ArrayList<>();

		public List<Item> getCacheableResults() { return list; }
		public void addCachedResults(Collection<Item> cached) { list.addAll(cached); }

		/**
		 * Later items overwrite earlier ones that have the same id.
		 */
		Map<String, Item> byId() {
			Map<String, Item> map = new HashMap<>();
			for (Item item : list) {
				map.put(item.getId(), item);
			}
			return map;
		}
	}

	/**
	 * One field of each kind the round-trip test checks: enum, nested document, list, array, enum
	 * set and map.
	 */
	public static class Holder implements Cacheable {
		private String id;
		private Color color;
		private Item item;
		private List<Item> items;
		private Item[] array;
		private Set<Color> colors;
		private Map<String, Item> map;

		public String getCacheId() { return id; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public Color getColor() { return color; }
		public void setColor(Color color) { this.color = color; }
		public Item getItem() { return item; }
		public void setItem(Item item) { this.item = item; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
		public Item[] getArray() { return array; }
		public void setArray(Item[] array) { this.array = array; }
		public Set<Color> getColors() { return colors; }
		public void setColors(Set<Color> colors) { this.colors = colors; }
		public Map<String, Item> getMap() { return map; }
		public void setMap(Map<String, Item> map) { this.map = map; }
	}

	public static class Generic<T extends Item> implements Cacheable {
		private String id;
		private List<? extends Item> wildcard;
		private List<T> variable;

		public String getCacheId() { return id; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public List<? extends Item> getWildcard() { return wildcard; }
		public void setWildcard(List<? extends Item> wildcard) { this.wildcard = wildcard; }
		public List<T> getVariable() { return variable; }
		public void setVariable(List<T> variable) { this.variable = variable; }
	}
}
