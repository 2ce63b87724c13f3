/*
 * Checks that Cache keeps recently used entries within its capacity and that purge drops expired
 * ones, using MyDataSet rows whose field01 is the key and whose field02 is a readable label.
 */
package com.drasalor.common.tools.cache;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CacheTest {

	private static MyDataSet row(int key) {
		MyDataSet ds = new MyDataSet();
		ds.setField01(key);
		ds.setField02("row " + key);
		return ds;
	}

	@Test
	void putGetEvictKeepsTheRecentlyUsedWithinTheLimit() {
		// Capacity is 2, so a third put must push one entry out.
		Cache cache = new Cache(2);
		MyDataSet one = row(1), two = row(2), three = row(3);
		cache.put(one);
		cache.put(two);
		assertSame(one, cache.get(one.getId())); // touches 1, so 2 is the least recently used
		cache.put(three);
		// The put order was 1 then 2, but the get above made 2 the least recently used, so the
		// third put evicted it.
		assertNull(cache.get(two.getId()));
		assertSame(one, cache.get(one.getId()));
		// evict returns the removed entry, so the caller gets the object back.
		assertSame(three, cache.evict(three.getId()));
		assertNull(cache.get(three.getId()));
		assertTrue(cache.toString().contains("row 1"));
	}

	@Test
	void purgeDropsExpiredEntriesAndRunsInItsOwnThread() throws Exception {
		Cache cache = new Cache();
		MyDataSet shortLived = row(1), unlimited = row(2);
		// A life time of 0 expires at once, while -1 keeps the entry with no limit.
		shortLived.setMaxLifeTime(0);
		unlimited.setMaxLifeTime(-1);
		cache.put(shortLived);
		cache.put(unlimited);
		// The pause lets time pass after the put, so the zero-lifetime entry is past its limit
		// when purge runs.
		Thread.sleep(5);
		cache.purge();
		assertNull(cache.get(shortLived.getId()));
		assertNotNull(cache.get(unlimited.getId()));
		// purge leaves a live thread named PurgeThread behind, which the test finds by its name.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PurgeThread") && t.isAlive()));
	}
}
