/*
 * Declares a payment plugin contract: init takes an app id and a PayEnv, and aliPay takes an
 * activity, merchant data, an amount in fen and an order response, then reports success, message
 * and order id through a callback.
 */
package com.welsalia.common.plugin

import android.app.Activity
import com.welsalia.common.data.bean.FuiouPayOrderResp

interface IFuiouPayPlugin {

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

    fun init(appId: String, env: PayEnv)

    fun aliPay(
        activity: Activity,
        aid: String,
        mchnt_cd: String,
        amountFen: Long, // 金额 单位 分
        fuiouPayOrderResp: FuiouPayOrderResp,
        result: (success: Boolean, message: String, orderId: String) -> Unit
    )
}
