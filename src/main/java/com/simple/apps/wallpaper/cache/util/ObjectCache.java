/*
 * Two-level in-memory cache of objects keyed by string id. A LinkedHashMap holds strong references
 * up to a capacity. When a put pushes it past that capacity, the least recently used entry moves
 * into a ConcurrentHashMap of SoftReferences, which the garbage collector may clear. Lookups try
 * the strong map first, then the soft map, and drop soft entries whose referent is gone. The
 * strong map is guarded by synchronizing on itself, and that lock also covers the hand-off to the
 * soft map during eviction.
 */
package com.simple.apps.wallpaper.cache.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {

    public final static int DEFAULT_HARD_CACHE_CAPACITY = 50;
    public final static int DEFAULT_DELAY_BEFORE_PURGE = 10 * 1000;

    // Hard cache, with a fixed maximum capacity
    private final HashMap<String, Object> sHardObjectCache;
    // Soft cache for objects kicked out of hard cache
    private final ConcurrentHashMap<String, SoftReference<Object>> sSoftObjectCache;
    /**
     * Read by the eviction rule on every put, so it must be set before the strong map is built.
     */
    private int HARD_CACHE_CAPACITY;

    public ObjectCache() {
        this(DEFAULT_HARD_CACHE_CAPACITY, DEFAULT_DELAY_BEFORE_PURGE);
    }

    public ObjectCache(int hard_cache_capacity, int delay_before_purge) {
        HARD_CACHE_CAPACITY = hard_cache_capacity;
        sHardObjectCache =
                new LinkedHashMap<String, Object>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                        if (size() > HARD_CACHE_CAPACITY) {
                            // Entries push-out of hard reference cache are transferred to soft reference cache
                            ObjectCache.this.sSoftObjectCache.put(eldest.getKey(), new SoftReference<Object>(eldest.getValue()));
                            return true;
                        } else
                            return false;
                    }
                };
        sSoftObjectCache =
                new ConcurrentHashMap<String, SoftReference<Object>>(HARD_CACHE_CAPACITY / 2);
    }

    public void addObjectToCache(String id, Object object) {
        // Null objects are ignored, and a repeated id replaces the earlier value.
        if (object != null) {
            synchronized (sHardObjectCache) {
                sHardObjectCache.put(id, object);
            }
        }
    }

    public void removeObjectFromCache(String id) {
        synchronized (sHardObjectCache) {
            sHardObjectCache.remove(id);
        }
    }

    public Object getObjectFromCache(String id) {
        // First try the hard reference cache
        synchronized (sHardObjectCache) {
            final Object object = sHardObjectCache.get(id);
            if (object != null) {
                // Object found in hard cache
                sHardObjectCache.remove(id);
                sHardObjectCache.put(id, object);
                return object;
            }
        }

        // Then try the soft reference cache
        SoftReference<Object> objectReference = sSoftObjectCache.get(id);
        if (objectReference != null) {
            final Object object = objectReference.get();
            if (object != null) {
                // Object found in soft cache
                return object;
            } else {
                // Soft reference has been Garbage Collected
                sSoftObjectCache.remove(id);
            }
        }

        return null;
    }

    public void clearCache() {
        synchronized (sHardObjectCache) {
            sHardObjectCache.clear();
        }
        sSoftObjectCache.clear();
    }

}
