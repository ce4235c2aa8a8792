/*
 * Logs a message through Timber.es with the given msg when the auto-login result is false;
 * successful logins produce no output.
 */
package com.welsalia.common

import com.welsalia.common.data.bean.User
import com.welsalia.common.util.es
import timber.log.Timber

/**
 * 自动登录失败原因记录策略。
 */
class AutoLoginFailureLogger : suspend (Boolean, User?, String?) -> Unit {

    override suspend operator fun invoke(
        login: Boolean,
        user: User?,
        msg: String?,
    ) {
        if (!login) {
            Timber.es("autoLogin, deviceNumLogin fail: $msg")
        }
    }

}
