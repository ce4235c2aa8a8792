/*
 * Adapts the QQ SDK's result callback to the app login flow. A success with a bean starts
 * qqLoginCoroutine on a main-thread scope. Any other result records a qq_login failure and passes
 * the SDK's error code and message straight to the caller.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class QqLoginCallback(
    private val callback: (Boolean, User?, Int?, String?) -> Unit,
    private val app: Application
) : (Boolean, QqLoginInfoBean?, Int?, Throwable?) -> Unit {
    override fun invoke(
        success: Boolean,
        bean: QqLoginInfoBean?,
        errorCode: Int?,
        throwable: Throwable?
    ) {
        if (success && bean != null) {
            MainScope().launch {
                qqLoginCoroutine(bean, app, callback)
            }
        } else {
            AhzyLib.addFailStatistics("qq_login", throwable)
            callback(false, null, errorCode, throwable?.message)
        }
    }
}
