/*
 * Hands a successful QQ login that carries login info to QqLoginBindTask on the main scope,
 * passing along the same callback.
 */
package com.welsalia.common

import android.app.Activity
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class QqLoginCallback2(
    private val callback: (isSuccess: Boolean, loginInfoBean: User?, status: Int?, message: String?) -> Unit,
    private val activity: Activity,
    private val ahzyApi: AhzyApi
) : (Boolean, QqLoginInfoBean?, Int?, Throwable?) -> Unit {
    override fun invoke(isSuccess: Boolean, loginInfo: QqLoginInfoBean?, status: Int?, error: Throwable?) {
        if (isSuccess && null != loginInfo) {
            MainScope().launch {
                QqLoginBindTask(activity, callback, ahzyApi, loginInfo)()
            }
        } else {
            // Any other outcome, including success with null info, is logged to statistics and
            // reported as failure with the error's message.
            AhzyLib.addFailStatistics("qq_login", error)
            callback(false, null, status, error?.message)
        }
    }
}
