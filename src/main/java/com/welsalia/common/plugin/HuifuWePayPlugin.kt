package com.welsalia.common.plugin

import android.app.Activity

/**
 * WeChat payment through a mini program; init takes the WeChat app id.
 */
interface HuifuWePayPlugin {
    fun init(wxAppId: String)

    /** Pays the order through the WeChat mini program [originalId] at [sign], its path. */
    fun wechatPay(
        activity: Activity,
        goodName: String,
        amount: Float,
        orderId: String,
        originalId: String,
        sign: String,
        payCallback: (success: Boolean, desc: String, status: String) -> Unit
    )
}
