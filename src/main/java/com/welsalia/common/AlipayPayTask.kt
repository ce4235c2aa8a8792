package com.welsalia.common

import android.app.Activity
import com.welsalia.common.data.bean.AlipayOrderResp

/**
 * Pays a signed order through the registered Alipay plugin, which blocks until Alipay answers:
 * (true, null) when paid, else (false, (code, message)).
 */
internal class AlipayPayTask(private val activity: Activity, private val order: AlipayOrderResp) {
    fun pay(): Pair<Boolean, Pair<Int?, String?>?> {
        val plugin = AhzyLib.mAlipayPlugin
            ?: return false to (AhzyLib.ERROR_CODE_UNREGISTER to "please register alipay plugin first!!!")
        val result = plugin.aliPay(activity, order.body)
        return when (val status = result["resultStatus"]) {
            "9000" -> true to null
            "6001" -> false to (AhzyLib.ERROR_CODE_USER_CANCEL to (result["memo"] ?: "用户取消支付"))
            else -> false to ((status?.toIntOrNull() ?: AhzyLib.ERROR_CODE_UNKNOWN) to result["memo"])
        }
    }
}

internal fun payWithAlipay(activity: Activity, order: AlipayOrderResp) = AlipayPayTask(activity, order).pay()
