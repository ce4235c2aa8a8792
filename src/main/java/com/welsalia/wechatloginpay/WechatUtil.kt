package com.welsalia.wechatloginpay

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Hands WeChat's answer to a login or payment on to whoever waits for it, and closes the WeChat
 * entry screen.
 */
object WechatUtil {
    /** The login or payment waiting for WeChat's answer; it hears it once. */
    var onResp: ((BaseResp) -> Unit)? = null

    fun create(activity: Activity) {
        WXAPIFactory.createWXAPI(activity, null).handleIntent(activity.intent, object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq) {}

            override fun onResp(resp: BaseResp) {
                // Cleared after delivery: each waiting login or payment hears one answer and must
                // set onResp again.
                onResp?.invoke(resp)
                onResp = null
            }
        })
        // The entry screen closes whether or not the intent held an answer.
        activity.finish()
    }
}
