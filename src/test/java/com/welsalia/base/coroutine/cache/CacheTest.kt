package com.welsalia.base.coroutine.cache

import com.garnetor.bodysensingskippingrope.AppTest
import com.squareup.moshi.Types
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CacheTest : AppTest() {
    private val type = Types.newParameterizedType(List::class.java, String::class.java)
    private val got = mutableListOf<String>()
    private var requests = 0

    private suspend fun run(strategy: CacheStrategy, key: String, request: suspend () -> List<String>) =
        strategy.execute(key, type, { requests++; request() }, { got += "cache $it" }, { got += "net $it" })

    @Test
    fun savedValueComesFromMemoryThenFromDisk() {
        val cache = CacheManager()
        cache.save("goods?type=VIP&page 1", listOf("a", "b"), type)
        assertEquals(listOf("a", "b"), cache.get<List<String>>("goods?type=VIP&page 1", type))
        // a new manager starts with an empty memory cache
        assertEquals(listOf("a", "b"), CacheManager().get<List<String>>("goods?type=VIP&page 1", type))

        cache.save("", listOf("a"), type)
        cache.save<List<String>>("nothing", null, type)
        assertNull(CacheManager().get<List<String>>("", type))
        assertNull(CacheManager().get<List<String>>("nothing", type))
    }

    @Test
    fun memoryCacheReadsAnyKeyBackAndRemovesAMissingOne() {
        val memory = MemoryCache()
        memory[1] = "one"
        assertEquals("one", memory[1])
        assertNull(memory.remove("absent"))
    }

    @Test
    fun diskCacheRecordsTheLengthOfWhatItStores() {
        val disk = DiskCache()
        val before = disk.size
        disk["length"] = "12345"
        assertEquals(before + 5, disk.size)
    }

    @Test
    fun cacheElseNetworkServesTheCacheWithoutTheRequest() = runBlocking {
        run(CacheStrategy.CacheElseNetwork, "cacheElseNetwork") { listOf("fresh") }
        run(CacheStrategy.CacheElseNetwork, "cacheElseNetwork") { listOf("fresher") }
        assertEquals(listOf("net [fresh]", "cache [fresh]"), got)
        assertEquals(1, requests)
    }

    @Test
    fun cacheThenNetworkGivesTheCacheFirstAndRefreshesIt() = runBlocking {
        val failure = runCatching { run(CacheStrategy.CacheThenNetwork, "cacheThenNetwork") { throw IOException("offline") } }
        assertTrue(failure.exceptionOrNull() is IOException)

        run(CacheStrategy.CacheThenNetwork, "cacheThenNetwork") { listOf("one") }
        run(CacheStrategy.CacheThenNetwork, "cacheThenNetwork") { listOf("two") }
        // with a cached value a network error is not the caller's
        run(CacheStrategy.CacheThenNetwork, "cacheThenNetwork") { throw IOException("offline") }
        assertEquals(listOf("net [one]", "cache [one]", "cache [two]"), got)
        assertEquals(4, requests)
    }
}
