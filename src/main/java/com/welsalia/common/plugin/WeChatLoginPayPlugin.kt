package com.welsalia.common.plugin

import android.app.Application
import com.welsalia.common.data.bean.WxPayBean
import com.welsalia.common.data.bean.WxTokenBean
import com.welsalia.common.data.bean.WxUserInfoBean

interface WeChatLoginPayPlugin {
    /**
     * Takes the application together with the WeChat app id and secret.
     */
    fun init(application: Application, appId: String, appSecret: String)

    /**
     * On success, the pair holds the token and the user info.
     */
    fun weChatLogin(callback: (Boolean, Pair<WxTokenBean, WxUserInfoBean>?, Int?, Throwable?) -> Unit)

    /** Pays the signed request; [callback] hears whether WeChat reported it paid, a code and a message. */
    fun wePay(wxPayBean: WxPayBean, callback: (success: Boolean, code: Int, msg: String?) -> Unit)
}
