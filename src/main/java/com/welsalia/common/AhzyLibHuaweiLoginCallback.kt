/*
 * Routes a Huawei login result: on success it launches the server login coroutine on a main scope.
 * Otherwise it records a failure statistic and reports failure with the given code and error
 * message.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun AhzyLibHuaweiLoginCallback(
    app: Application,
    callback: (isSuccess: Boolean, user: User?, code: Int?, loginHintError: String?) -> Unit,
    isSuccess: Boolean,
    bean: QqLoginInfoBean?,
    code: Int?,
    e: Throwable?
) {
    // A success flag with a null bean still takes the failure path.
    if (isSuccess && bean != null) {
        MainScope().launch {
            AhzyLibHuaweiLoginCoroutine(bean, app, callback)
        }
    } else {
        AhzyLib.addFailStatistics("huawei_login", e)
        callback.invoke(false, null, code, e?.message)
    }
}
