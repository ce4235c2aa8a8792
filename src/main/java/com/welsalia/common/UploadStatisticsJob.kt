/*
 * Uploads a batch of statistics entities through the AhzyApi instance from Koin, tagged with the
 * app's Umeng channel. runCatching swallows any exception from the lookup, the helper or the
 * upload, so the caller never learns whether sending worked.
 */
package com.welsalia.common

import com.welsalia.common.net.AhzyApi
import com.welsalia.statistics.StatisticsHelper
import com.welsalia.statistics.db.entity.StatisticsEntity
import org.koin.java.KoinJavaComponent

class UploadStatisticsJob(
    private val statisticsEntityList: List<StatisticsEntity>,
    private val ahzyApplication: AhzyApplication,
) {
    suspend operator fun invoke() {
        kotlin.runCatching {
            val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
            // Each entity is passed through the statistics helper before the list is sent.
            statisticsEntityList.forEach { StatisticsHelper.withStatisticsHelper(it) }
            api.uploadStatistics(
                statisticsEntityList,
                AhzyLib.getUmengChannel(ahzyApplication)
            )
        }
    }
}
