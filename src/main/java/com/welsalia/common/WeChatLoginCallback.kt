/*
 * Receives the WeChat sign-in plugin's result: on success with token and user info it runs the
 * binding flow on the main thread; otherwise it records a failure statistic and reports false with
 * no user, the plugin's code and the error's message.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.WxTokenBean
import com.welsalia.common.data.bean.WxUserInfoBean
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Adapts the WeChat sign-in result to binding: a sign-in with token and user binds the account.
 */
class WeChatLoginCallback(
    private val callback: (Boolean, User?, Int?, String?) -> Unit,
    private val app: Application,
    private val ahzyApi: AhzyApi
) : (Boolean, Pair<WxTokenBean, WxUserInfoBean>?, Int?, Throwable?) -> Unit {
    override fun invoke(success: Boolean, data: Pair<WxTokenBean, WxUserInfoBean>?, code: Int?, err: Throwable?) {
        // A success without data counts as a failure.
        if (success && data != null) {
            MainScope().launch {
                WechatLoginFlow(app, callback, ahzyApi, data.first, data.second).run()
            }
        } else {
            AhzyLib.addFailStatistics("wechat_login", err)
            callback(false, null, code, err?.message)
        }
    }
}
