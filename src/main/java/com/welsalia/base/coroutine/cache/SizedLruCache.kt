package com.welsalia.base.coroutine.cache

import android.util.LruCache

/** An LRU cache whose size is the characters of its values' text, up to [maxSize]. */
class SizedLruCache(maxSize: Int) : LruCache<Any, Any>(maxSize) {
    override fun sizeOf(key: Any, value: Any) = value.toString().length.coerceAtLeast(1)
}
