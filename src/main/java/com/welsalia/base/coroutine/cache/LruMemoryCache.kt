/*
 * Implements KeyValueCache by handing each operation to an Android LruCache that init builds once.
 */
package com.welsalia.base.coroutine.cache

import android.util.LruCache

/**
 * In-memory cache backed by an [LruCache]; [maxSize] defaults to 5 MiB when null.
 */
class LruMemoryCache(maxSize: Long? = null): KeyValueCache {
    var cacheSize = 5 * 1024 * 1024
    var lruCache: LruCache<Any, Any>

    init {
        // A null maxSize falls back to cacheSize, which is 5 * 1024 * 1024 = 5242880.
        lruCache = SizedLruCache(maxSize?.toInt() ?: cacheSize)
    }

    override var size: Int = 0
        get() = lruCache.size()

    override fun clear() {
        lruCache.evictAll()
    }

    override fun get(key: Any): Any? {
       return lruCache.get(key)
    }

    override fun remove(key: Any): Any? {
        return lruCache.remove(key)
    }

    override fun set(key: Any, value: Any) {
        lruCache.put(key, value)
    }
}
