/*
 * init takes the app id, corp id and secret; startCustomerService then reports success or a
 * Throwable.
 */
package com.welsalia.common.plugin

import android.content.Context

interface IWeChatCustomerServicePlugin {
    fun init(appId: String, corpId: String, secret: String)

    suspend fun startCustomerService(context: Context, onSuccess: () -> Unit, onFail: (Throwable) -> Unit)
}
