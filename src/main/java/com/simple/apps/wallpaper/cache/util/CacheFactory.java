/*
 * Hands out one lazily created CacheFactory that wraps an ObjectCache and stores and looks up
 * bitmaps by string key. The same instance comes back for any context and cache type passed in.
 */
package com.simple.apps.wallpaper.cache.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One shared cache per type; bitmaps are kept in an ObjectCache.
 */
public class CacheFactory {

    public enum CacheType {
        OBJECT
    }

    private static CacheFactory objectCache;

    private final ObjectCache cache = new ObjectCache();

    private CacheFactory() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized CacheFactory getInstance(Context context, CacheType type) {
        if (objectCache == null) {
            objectCache = new CacheFactory();
        }
        return objectCache;
    }

    public void clearCache() {
        cache.clearCache();
    }

    public Bitmap getBitmapFromCache(String key) {
        Object object = cache.getObjectFromCache(key);
        // Missing entries, non-bitmap entries and recycled bitmaps all give null, so callers must
        // load the image again.
        if (object instanceof Bitmap && !((Bitmap) object).isRecycled()) {
            return (Bitmap) object;
        }
        return null;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        cache.addObjectToCache(key, bitmap);
    }

    public void removeBitmapToCache(String key) {
        cache.removeObjectFromCache(key);
    }
}
