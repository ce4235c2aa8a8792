/*
 * Keeps values as JSON text in a memory layer and a disk layer, converting them with a Moshi
 * adapter for the type the caller supplies. save writes the same JSON to both layers, and get
 * reads memory first, then disk under the URL-encoded key. Both layers are built lazily on first
 * use, so cacheConfig only takes effect if it runs before the first get or save.
 */
package com.welsalia.base.coroutine.cache

import com.squareup.moshi.Moshi
import org.koin.java.KoinJavaComponent.inject
import java.lang.reflect.Type
import java.net.URLEncoder

/**
 * 缓存管理器，管理内存和磁盘缓存
 */
class CacheManager {

    private var mMemoryCacheMaxSize = (5 * 1024 * 1024)

    private var mDiskCacheMaxSize = 10 * 1024 * 1024L
    // 缓存版本号
    private var mCacheVersion = 1

    // 每个key对应的值个数
    private var mValueCount = 1

    private val diskCache: DiskCache by lazy {
        DiskCache(
            mCacheVersion,
            mDiskCacheMaxSize,
            mValueCount
        )
    }

    private val memoryCache: MemoryCache by lazy { MemoryCache(mMemoryCacheMaxSize.toLong()) }

    /**
     * 配置缓存参数
     */
    fun cacheConfig(
        mMemoryCacheMaxSize: Int,
        mDiskCacheMaxSize: Long,
        mCacheVersion: Int = 1,
        mValueCount: Int = 1
    ) {
        this.mMemoryCacheMaxSize = mMemoryCacheMaxSize
        this.mDiskCacheMaxSize = mDiskCacheMaxSize
        this.mCacheVersion = mCacheVersion
        this.mValueCount = mValueCount
    }

    /**
     * 获取缓存
     *
     * @param key String 缓存key
     * @param type Type 值类型
     * @return T? 缓存值
     */
    fun <T> get(key: String, type: Type): T? {
        // A disk hit is not copied back into memory, and a miss in both layers returns null
        // without using Moshi.
        var ent = memoryCache.get(key) ?: diskCache[URLEncoder.encode(key, "utf-8")] ?: return null
        val json = inject<Moshi>(Moshi::class.java)
        return json.value.adapter<T>(type).fromJson(ent.toString())
    }

    /**
     * 设置缓存
     *
     * @param key String 缓存key
     * @param value T? 缓存值
     * @param type Type 值类型
     */
    fun <T> save(key: String, value: T?, type: Type) {
        // Empty keys and null values are dropped, so a stored null can never be read back as a
        // hit.
        if (key == "" || value == null) return
        val json = inject<Moshi>(Moshi::class.java)
        val ent = json.value.adapter<T>(type).toJson(value)
        memoryCache[key] = ent
        diskCache[URLEncoder.encode(key, "utf-8")] = ent
    }

    /**
     * 外部单例调用
     */
    companion object {
        val INSTANCE: CacheManager by lazy { CacheManager() }
    }
}
