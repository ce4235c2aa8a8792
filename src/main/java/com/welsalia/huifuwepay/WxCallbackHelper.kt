package com.welsalia.huifuwepay

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Hands WeChat's answer to a Huifu WeChat payment (the mini program's result) on to the payment
 * that waits for it.
 */
object WxCallbackHelper {
    /** The payment waiting for WeChat's answer; it hears it once. */
    var onResp: ((BaseResp) -> Unit)? = null

    fun handleWxCallback(activity: Activity) {
        // No app id is passed; the answer is read from the activity's intent.
        WXAPIFactory.createWXAPI(activity, null).handleIntent(activity.intent, object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq) {}

            // Cleared after delivery, so each payment hears one answer and the next payment must
            // set onResp again.
            override fun onResp(resp: BaseResp) {
                onResp?.invoke(resp)
                onResp = null
            }
        })
    }
}
