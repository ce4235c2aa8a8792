package com.welsalia.common.plugin

import android.app.Activity

/**
 * The amount is given in yuan, as a Float, together with the trade number.
 */
interface HuifuAliPayPlugin2 {
    /** Pays [outTradeNo] through Alipay; the callback hears whether, a description and a status. */
    suspend fun aliPay(
        activity: Activity,
        goodsDesc: String,
        amountYuan: Float,
        outTradeNo: String,
        callback: (success: Boolean, desc: String, status: String) -> Unit
    )
}
