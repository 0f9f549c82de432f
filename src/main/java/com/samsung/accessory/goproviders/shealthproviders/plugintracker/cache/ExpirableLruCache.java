/*
 * Wraps the platform LruCache and stamps each value with the elapsed-realtime clock when it is
 * put. Get drops and hides any entry older than the expiry, while eviction by size stays with
 * LruCache.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker.cache;

import android.os.SystemClock;
import android.util.LruCache;

/** An in-memory LRU cache whose entries expire a fixed time after they were put. */
public class ExpirableLruCache<K, V> {
    private final LruCache<K, Entry<V>> mCache;
    private final long mExpireMillis;

    private static final class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public ExpirableLruCache(int maxSize, long expireMillis) {
        mCache = new LruCache<K, Entry<V>>(maxSize);
        mExpireMillis = expireMillis;
    }

    public synchronized V get(K key) {
        Entry<V> entry = mCache.get(key);
        if (entry == null) {
            return null;
        }
        // Uses the time since boot, so changes to the wall clock don't move expiry. With an expiry
        // of 5000 ms, an entry put at 10000 is still returned at 15000 but is removed at 15001.
        if (SystemClock.elapsedRealtime() - entry.time > mExpireMillis) {
            mCache.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized V put(K key, V value) {
        Entry<V> old = mCache.put(key, new Entry<V>(value, SystemClock.elapsedRealtime()));
        return old == null ? null : old.value;
    }

    public synchronized void evictAll() {
        mCache.evictAll();
    }
}
