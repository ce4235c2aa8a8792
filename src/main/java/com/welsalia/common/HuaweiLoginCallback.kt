/*
 * Turns a four-argument login result into the app's user callback. On success with login info, it
 * builds a QqLoginBindAction and runs its bind in a new MainScope coroutine; otherwise it records
 * a failure statistic and reports failure.
 */
package com.welsalia.common

import android.app.Activity
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HuaweiLoginCallback(
    private val callback: (success: Boolean, userInfo: User?, code: Int?, error: String?) -> Unit,
    private val activity: Activity,
    private val ahzyApi: AhzyApi,
) : Function4<Boolean, QqLoginInfoBean?, Int?, Throwable?, Unit> {
    override fun invoke(
        success: Boolean,
        qqLoginInfoBean: QqLoginInfoBean?,
        code: Int?,
        e: Throwable?
    ) {
        // A success flag paired with null login info also falls into the failure branch, which
        // passes along the code and the throwable's message, or null if there is no throwable.
        if (success && qqLoginInfoBean != null) {
            // 绑定
            val qqLoginBindAction = QqLoginBindAction(
                activity, callback, ahzyApi, qqLoginInfoBean
            )
            MainScope().launch { qqLoginBindAction.bind() }
        } else {
            AhzyLib.addFailStatistics("huawei_login", e)
            callback.invoke(false, null, code, e?.message)
        }
    }
}
