/*
 * Fetches the app praise template from the Koin-provided AhzyApi and saves it under
 * "comment_content"; a failed or empty fetch leaves the stored value unchanged.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.common.net.AhzyApi
import org.koin.java.KoinJavaComponent
import sp.spPutApply

class AppPraiseCommentSaver(private val app: Application) {
    suspend fun execute() {
        val sequence = runCatching {
            KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).getAppPraiseTemplate()
        }.getOrDefault("")
        if (sequence.isNotEmpty()) {
            app.spPutApply("comment_content", sequence)
        }
    }
}
