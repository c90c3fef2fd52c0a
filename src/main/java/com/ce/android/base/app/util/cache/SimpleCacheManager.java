package com.ce.android.base.app.util.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SimpleCacheManager
 * <p/>
 * A small in-memory cache of objects by key. An entry expires after the time to live, and when
 * the cache is full the oldest entry makes room for a new one.
 */
public class SimpleCacheManager {

    private final long timeToLiveMillis;
    private final int maxItems;
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();

    /**
     * @param timeToLiveSeconds how long an entry stays valid, in seconds
     * @param maxItems          how many entries the cache holds at most
     */
    public SimpleCacheManager(int timeToLiveSeconds, int maxItems) {
        // Widened to long before multiplying, so large second counts do not overflow int.
        this.timeToLiveMillis = timeToLiveSeconds * 1000L;
        this.maxItems = maxItems;
    }

    /**
     * Stores a value under the key, replacing an earlier one. A null value removes the key.
     */
    public synchronized void put(String key, Object value) {
        // Removing first makes a replaced key re-enter at the end of the insertion order, so it
        // counts as newest for eviction.
        entries.remove(key);
        if (value == null) {
            return;
        }
        // Expired entries go first, so live ones are evicted only when the cache is still full.
        removeExpired();
        // The map keeps insertion order, so the first key is the oldest. A maxItems of zero or
        // less means no limit.
        while (maxItems > 0 && entries.size() >= maxItems) {
            Iterator<String> oldest = entries.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
        entries.put(key, new CacheEntry(value, System.currentTimeMillis() + timeToLiveMillis));
    }

    /**
     * Tells whether the key holds a value that has not expired.
     */
    public synchronized boolean contains(String key) {
        return get(key) != null;
    }

    /**
     * Returns the value stored under the key, or null when there is none or it has expired.
     */
    public synchronized Object get(String key) {
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expiresAt < System.currentTimeMillis()) {
            // Expired entries are dropped when read, so contains() can also remove one.
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Empties the cache, as when the user signs out.
     */
    public synchronized void cleanupCache() {
        entries.clear();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, CacheEntry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().expiresAt < now) {
                iterator.remove();
            }
        }
    }

    private static class CacheEntry {
        final Object value;
        final long expiresAt;

        CacheEntry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
