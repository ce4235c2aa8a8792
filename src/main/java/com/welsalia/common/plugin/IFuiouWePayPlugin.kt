/*
 * Declares a payment plugin contract: init takes an app id, a WeChat app secret and a PayEnv, and
 * wechatPay takes an activity, merchant data, an amount and an order response, then reports
 * success, message and order id through a callback.
 */
package com.welsalia.common.plugin

import android.app.Activity
import com.welsalia.common.data.bean.FuiouPayOrderResp

interface IFuiouWePayPlugin {

    enum class PayEnv {
        DEV,

        /**
         * 测试环境
         */
        TEST,

        /**
         * 生产环境
         */
        PROD
    }

    fun init(appId: String, wxAppSecret: String, env: PayEnv)

    fun wechatPay(
        activity: Activity,
        aid: String,
        mchntCd: String,
        amountFen: Long,
        fuiouPayOrderResp: FuiouPayOrderResp,
        result: (success: Boolean, message: String, orderId: String) -> Unit
    )
}
