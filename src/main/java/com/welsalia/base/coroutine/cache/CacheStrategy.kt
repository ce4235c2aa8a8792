/*
 * Loads a keyed, typed value from CacheManager and from a suspending request, passing cached and
 * fresh results to separate optional callbacks. Both strategies first read the cache on the IO
 * dispatcher. CacheElseNetwork stops once a value is found, while CacheThenNetwork always requests
 * and saves, calling netCallback only when no cached value was found.
 */
package com.welsalia.base.coroutine.cache

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber as Logger

sealed class CacheStrategy {


    abstract suspend fun <T> execute(
        key: String,
        type: Type,
        request: suspend () -> T,
        cacheCallback: (suspend (T) -> Unit)?,
        netCallback: (suspend (T) -> Unit)?,
    )


    /**
     * 有缓存则只用缓存，没有缓存时拉网络，更新缓存
     */
    object CacheElseNetwork : CacheStrategy() {
        override suspend fun <T> execute(
            key: String,
            type: Type,
            request: suspend () -> T,
            cacheCallback: (suspend (T) -> Unit)?,
            netCallback: (suspend (T) -> Unit)?,
        ) {
            withContext(Dispatchers.IO) {
                var cache: T? = null
                try {
                    // A read exception leaves cache null, so the request still runs; if
                    // cacheCallback throws after a hit, cache is already set and the request is
                    // skipped.
                    cache = CacheManager.INSTANCE.get(key, type = type)
                    cache?.let { cacheCallback?.invoke(it) }
                } catch (e: Exception) {
                    Logger.d("cache executeFail: ${e.message}, key: $key, type: $type")
                }
                if (cache != null)
                    return@withContext
                // Request and save failures here are not caught and reach the caller.
                val res = request()
                CacheManager.INSTANCE.save(key, res, type = type)
                netCallback?.invoke(res)
            }
        }
    }

    /**
     * 先从缓存读，然后拉网络，更新缓存
     */
    object CacheThenNetwork : CacheStrategy() {
        override suspend fun <T> execute(
            key: String,
            type: Type,
            request: suspend () -> T,
            cacheCallback: (suspend (T) -> Unit)?,
            netCallback: (suspend (T) -> Unit)?,
        ) {
            // Kept outside withContext so later steps know whether a cached value was found.
            var cache: T? = null
            withContext(Dispatchers.IO) {
                try {
                    cache = CacheManager.INSTANCE.get(key, type = type)
                    cache?.let { cacheCallback?.invoke(it) }
                } catch (e: Exception) {
                    Logger.d("cache executeFail, key: $key, type: $type, request: $request, cacheCallback: $cacheCallback, netCallback: $netCallback")
                }
            }
            try {
                val res = request()
                withContext(Dispatchers.IO) {
                    try {
                        // Save failures are only logged, so a good response still reaches
                        // netCallback.
                        CacheManager.INSTANCE.save(key, res, type = type)
                    } catch (e: Exception) {
                        Logger.d("save cache executeFail: ${e.message}, key: $key, type: $type")
                    }
                }
                // After a cache hit the fresh value is only saved, not delivered.
                if (cache == null)
                    netCallback?.invoke(res)
            } catch (e: Exception) {
                Logger.d("net executeFail: ${e.message}, key: $key, type: $type")
                // 没有缓存可用时才把网络错误抛给调用方
                if (cache == null) {
                    throw e
                }
            }
        }
    }
}
