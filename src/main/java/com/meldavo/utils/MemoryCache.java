package com.meldavo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory bitmap cache keyed by URL. It holds up to an eighth of the heap and drops the
 * least recently used bitmaps first.
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        int maxKilobytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(Math.max(1, maxKilobytes)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** The cached bitmap, or null. */
    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    /** Null keys or bitmaps are ignored. */
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
