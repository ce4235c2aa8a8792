package com.welsalia.base.coroutine.cache

/** A cache of values by key. */
interface KeyValueCache {
    var size: Int

    fun clear()

    operator fun get(key: Any): Any?

    operator fun set(key: Any, value: Any)

    fun remove(key: Any): Any?
}
