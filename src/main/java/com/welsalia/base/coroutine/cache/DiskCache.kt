/*
 * Stores values as text in a DiskLruCache that opens lazily in a "network" folder of the external
 * cache directory, or of the internal one when the external directory is null. Each entry keeps
 * its text in the file at index 0. set writes value.toString() and get reads the bytes back in the
 * platform default charset. An IOException is swallowed, so get returns null and set stores
 * nothing.
 */
package com.welsalia.base.coroutine.cache

import android.app.Application
import org.koin.java.KoinJavaComponent.inject
import com.jakewharton.disklrucache.DiskLruCache
import com.welsalia.base.util.CodesUtils
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * 磁盘缓存
 * 使用方式：将返回值对象使用相应的序列化框架序列化后存储
 */
class DiskCache(
    private val cacheVersion: Int = 1,
    private val maxSize: Long = 10 * 1024 * 1024,
    private val valueCount: Int = 1
) :
    KeyValueCache {
    /**
     * Reports the total bytes DiskLruCache holds, converted to Int, not the number of entries.
     */
    override var size: Int = 0
        get() = diskLruCache.size().toInt()

    /**
     * The Application comes from Koin, so dependency injection must be started before this cache
     * is first touched.
     */
    private val diskLruCache: DiskLruCache by lazy {
        val context = inject<Application>(Application::class.java)
        val cacheDir = context.value.externalCacheDir ?: context.value.cacheDir
        DiskLruCache.open(File(cacheDir, "network"), cacheVersion, valueCount, maxSize)
    }

    /** The served DiskLruCache takes keys of [a-z0-9_-] alone, so each key is kept under its MD5. */
    private fun fileKey(key: Any) = CodesUtils.md5(key.toString())

    override fun clear() {
        // delete closes the cache and erases its directory together with every entry in it.
        diskLruCache.delete()
    }

    override fun get(key: Any): Any? {
        var snapShot: DiskLruCache.Snapshot? = null
        var ins: InputStream? = null
        return try {
            snapShot = diskLruCache[fileKey(key)]
            // A missing entry gives a null snapshot and returns null here, and closing the
            // snapshot in finally also releases its input stream.
            ins = snapShot?.getInputStream(0) ?: return null
            String(ins.readBytes(), Charset.defaultCharset())
        } catch (ignore: IOException) {
            try {
                ins?.close()
            } catch (ignored: IOException) {
            }
            null
        } finally {
            snapShot?.close()
        }
    }

    override fun set(key: Any, value: Any) {
        if (diskLruCache == null) return
        var editor: DiskLruCache.Editor? = null
        var writer: BufferedWriter? = null
        try {
            // edit returns null while another edit on the same key is still open, so this write is
            // skipped instead of waiting.
            editor = diskLruCache.edit(fileKey(key)) ?: return
            val outputStream = editor.newOutputStream(0)
            writer = BufferedWriter(OutputStreamWriter(outputStream))
            writer.write(value.toString())
            // The text is flushed to the entry before the commit records its length; on an
            // IOException the edit is aborted and nothing is stored.
            writer.flush()
            editor.commit()
            // Flushing the cache writes its journal, so the committed entry is still found after
            // the process restarts.
            diskLruCache.flush()
        } catch (e: IOException) {
            try {
                editor?.abort()
            } catch (ignored: IOException) {
            }
        } finally {
            try {
                writer?.close()
            } catch (ignore: IOException) {
            }
        }
    }

    override fun remove(key: Any): Any {
        // Returns true only if an entry existed and was deleted, exposing the Boolean as Any.
        return diskLruCache.remove(fileKey(key))
    }
}
