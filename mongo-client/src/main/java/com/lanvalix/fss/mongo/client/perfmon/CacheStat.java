/*
 * Thread-safe set of cache counters. Callers record queries, writes and deletes as deltas, and add
 * folds one set of counters into another, as when a combined total is built. Each counter is an
 * AtomicLong, so concurrent updates need no lock, though a reader may see counters taken at
 * different moments.
 */
package com.lanvalix.fss.mongo.client.perfmon;

import java.util.concurrent.atomic.AtomicLong;

public class CacheStat {
	private AtomicLong queries = new AtomicLong();
	private AtomicLong hits = new AtomicLong();
	private AtomicLong misses = new AtomicLong();
	private AtomicLong writes = new AtomicLong();
	private AtomicLong deletes = new AtomicLong();
	private AtomicLong expirations = new AtomicLong();
	
	public CacheStat() {
		
	}
	
	public long getQueries() {
		return queries.get();
	}
	
	public long getHits() {
		return hits.get();
	}
	
	public long getMisses() {
		return misses.get();
	}
	
	public long getWrites() {
		return writes.get();
	}
	
	public long getDeletes() {
		return deletes.get();
	}
	
	public long getExpirations() {
		return expirations.get();
	}
	
	public void write(int count) {
		writes.addAndGet(count);
	}
	
	public void delete(int count) {
		deletes.addAndGet(count);
	}
	
	/**
	 * Misses are derived rather than passed in: a query that was neither a hit nor an expiration
	 * counts as a miss, so queryCount 10, hitCount 6 and expireCount 1 add 3 misses.
	 */
	public void query(int queryCount, int hitCount, int expireCount) {
		queries.addAndGet(queryCount);
		hits.addAndGet(hitCount);
		misses.addAndGet(queryCount - (hitCount + expireCount));
		expirations.addAndGet(expireCount);
	}
	
	/**
	 * Reads each counter of stat separately, so the sum is not one atomic snapshot while stat is
	 * still being updated.
	 */
	public void add(CacheStat stat) {
		queries.addAndGet(stat.getQueries());
		hits.addAndGet(stat.getHits());
		misses.addAndGet(stat.getMisses());
		writes.addAndGet(stat.getWrites());
		expirations.addAndGet(stat.getExpirations());
		deletes.addAndGet(stat.getDeletes());
	}

	
	
}
