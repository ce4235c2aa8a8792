package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.common.data.bean.AbTestData
import com.welsalia.common.data.bean.TrackEventReq
import com.welsalia.common.module.update.UpdateDialog
import com.welsalia.common.net.AhzyApi
import org.koin.java.KoinJavaComponent
import timber.log.Timber

private val api get() = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)

/** Sends an app event; a failure is only logged. */
internal suspend fun TrackAppEventCoroutine(type: String, trackEventReq: TrackEventReq) {
    runCatching { api.trackAppEvent(type, trackEventReq) }.onFailure { Timber.w(it, "trackAppEvent") }
}

/** Sends the A/B test group; a failure is only logged. */
internal suspend fun reportAbTestDataBody(abTestData: AbTestData) {
    runCatching { api.reportAbTestData(abTestData) }.onFailure { Timber.w(it, "reportAbTestData") }
}

/**
 * Shows the update dialog when the fetched update info names a newer version than this one;
 * false when there is none.
 */
internal fun AppUpdateCoroutine(application: Application, forceToUpdate: Boolean, activity: Activity): Boolean {
    val info = AhzyLib.mUpdateInfo ?: return false
    val versionCode = info.versionCode ?: return false
    if (versionCode <= (application as IAhzyParamsProvider).versionCode) return false
    UpdateDialog(activity, info.content, versionCode, forceToUpdate, info.useDownloadUrl == true, info.downloadUrl).show()
    return true
}
