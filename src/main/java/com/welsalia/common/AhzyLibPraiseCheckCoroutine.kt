/*
 * Treats the app as praised only when at least commentSeconds have passed since startTime, then
 * records it and reports the result.
 */
package com.welsalia.common

import android.content.Context
import sp.SpUtils

suspend fun AhzyLibPraiseCheckCoroutine(
    startTime: Long,
    commentSeconds: Int,
    context: Context,
    callback: (Boolean, String?) -> Unit
) {
    val currentTime = System.currentTimeMillis()
    // Elapsed time is truncated to whole seconds. For example, 2500 ms gives 2, which fails a
    // 3-second requirement.
    val duration = (currentTime - startTime) / 1000
    if (duration >= commentSeconds) {
        AhzyLib.saveAppPraiseDeviceRecord("PRAISE")
        SpUtils.spPutCommit(context, "gotoAppStoreCommentSwitcher", 2)
        callback.invoke(true, null)
    } else {
        callback.invoke(false, "未好评")
    }
}
