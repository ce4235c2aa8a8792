/*
 * Reports an app-praise record of the given type to the server, only logging any failure instead
 * of throwing it.
 */
package com.welsalia.common

import com.welsalia.common.data.bean.AppPraiseDeviceRecordReq
import com.welsalia.common.net.AhzyApi
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent

// 不需要关注返回，只需要告知
suspend fun saveAppPraiseRecordCoroutine(type: String) {
    runCatching {
        KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).saveAppPraiseDeviceRecord(AppPraiseDeviceRecordReq(type))
    }.onFailure {
        Logger.e(it)
    }
}
