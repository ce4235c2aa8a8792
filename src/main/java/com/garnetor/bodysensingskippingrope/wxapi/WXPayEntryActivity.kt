package com.garnetor.bodysensingskippingrope.wxapi

import android.app.Activity
import android.os.Bundle
import com.welsalia.huifuwepay.WxCallbackHelper
import com.welsalia.wechatloginpay.WechatUtil

/**
 * Opened by the WeChat SDK for payment results. The callback helper gets this activity before
 * WechatUtil.create runs.
 */
class WXPayEntryActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxCallbackHelper.handleWxCallback(this)
        WechatUtil.create(this)
    }
}
