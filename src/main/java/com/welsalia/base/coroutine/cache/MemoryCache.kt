package com.welsalia.base.coroutine.cache

/**
 * 内存缓存
 */
class MemoryCache(maxSize: Long? = null) : KeyValueCache by LruMemoryCache(maxSize)
