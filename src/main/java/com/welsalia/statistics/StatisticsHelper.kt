/*
 * Keeps statistics entries as one JSON list in statistics.json under the app's files directory and
 * uploads them in batches. addStatistics appends an entry by reading the whole list, adding to it
 * and rewriting the file. uploadAll takes the list and empties the file in one locked step, then
 * hands the list to AhzyLib outside the lock. The Application comes from Koin, so Koin must be
 * started before any method here runs.
 */
package com.welsalia.statistics

import android.app.Application
import android.os.Build
import com.squareup.moshi.Types
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.statistics.db.entity.StatisticsEntity
import json.MoshiHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import java.io.File

/**
 * Keeps statistics entries in a file until they are uploaded.
 */
object StatisticsHelper {
    /**
     * Both writers hold this across their read and their write, so an entry added during an upload
     * is neither lost nor sent twice.
     */
    private val lock = Mutex()
    private val adapter = MoshiHolder.moshi.adapter<List<StatisticsEntity>>(
        Types.newParameterizedType(List::class.java, StatisticsEntity::class.java)
    )

    /**
     * Looked up in Koin on every access.
     */
    private val app get() = KoinJavaComponent.get<Application>(Application::class.java)
    private val file get() = File(app.filesDir, "statistics.json")

    fun withDeviceInfo(entity: StatisticsEntity) {
        entity.deviceId = DeviceUtil.getDeviceId(app)
        entity.phoneModel = Build.MODEL
        entity.osVersion = Build.VERSION.RELEASE
    }

    /** Fills in what every uploaded entry carries. */
    fun withStatisticsHelper(entity: StatisticsEntity) {
        // The cast throws ClassCastException unless the Application implements
        // IAhzyParamsProvider.
        entity.versionCode = (app as IAhzyParamsProvider).versionCode
    }

    /** Keeps the entry; with [uploadNow] everything kept is uploaded too. */
    suspend fun addStatistics(entity: StatisticsEntity, uploadNow: Boolean = false) {
        lock.withLock { write(read() + entity) }
        if (uploadNow) uploadAll()
    }

    /** Hands everything kept to the upload; a debug build keeps it instead. */
    suspend fun uploadAll() {
        // A debug build returns before touching the file, so its entries keep piling up.
        if ((app as IAhzyParamsProvider).isDebug) return
        val entries = lock.withLock { read().also { write(emptyList()) } }
        // An empty file produces no upload call.
        if (entries.isNotEmpty()) AhzyLib.uploadStatistics(entries)
    }

    private suspend fun read() = withContext(Dispatchers.IO) {
        // A missing file, or JSON that reads as null, gives an empty list.
        if (file.exists()) adapter.fromJson(file.readText()).orEmpty() else emptyList()
    }

    private suspend fun write(entries: List<StatisticsEntity>) = withContext(Dispatchers.IO) {
        // Overwrites the whole file.
        file.writeText(adapter.toJson(entries))
    }
}
