/*
 * Turns an event into a StatisticsEntity, trims name, action and obj, stores extra as JSON text,
 * optionally adds device info, then passes the entity to StatisticsHelper.addStatistics.
 */
package com.welsalia.common

import com.welsalia.statistics.StatisticsHelper
import com.welsalia.statistics.db.entity.StatisticsEntity
import org.json.JSONObject
import timber.log.Timber

internal suspend fun AddStatisticsCoroutine(
    action: String?,
    name: String,
    obj: String?,
    extra: JSONObject?,
    withDeviceInfo: Boolean
) {
    Timber.d("addStatistics, action: $action")
    // name, action and obj are cut to at most 50 characters
    val entity = StatisticsEntity().apply {
        this.name = if (name.length > 50) name.substring(0, 50) else name
        // A null action counts as length 0, so it stays null, while a 60-character action keeps
        // only its first 50.
        this.action = if ((action?.length ?: 0) > 50) action?.substring(0, 50) else action
        this.obj = if ((obj?.length ?: 0) > 50) obj?.substring(0, 50) else obj
        this.extra = extra?.toString()
    }
    if (withDeviceInfo) {
        StatisticsHelper.withDeviceInfo(entity)
    }
    StatisticsHelper.addStatistics(entity)
}
