/*
 * Buys a good without a signed-in user, by Alipay or WeChat: each builds the same order request,
 * asks the backend for an order, pays it through the registered plugin and then asks the backend
 * whether it is paid. The callback hears (paid, status, code, message), with code 0 when the
 * backend reports the order paid.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.common.data.bean.OrderStatusWithOutTokenResp
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * The good's name joins the caller's extra map, overriding any goodName key; a null map counts as
 * empty.
 */
private fun orderReq(app: Application, price: Double, goodName: String, reduced: Boolean?, extra: Map<String, Any>?) =
    PayOrderReq(
        AhzyLib.getUmengChannel(app), price = price, reducedSwitch = reduced,
        extraInfo = (extra ?: emptyMap()) + ("goodName" to goodName)
    )

/**
 * Alipay for a user who is not signed in: orders, pays through the Alipay plugin and reports the
 * order's status.
 */
internal suspend fun AliPayWithOutTokenCoroutine(
    application: Application,
    price: Double,
    goodName: String,
    fullScreen: Boolean?,
    payConf: Map<String, Any>?,
    callback: (Boolean, OrderStatusWithOutTokenResp?, Int, String) -> Unit,
    activity: Activity
) {
    try {
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        val order = api.alipayOrderWithOutToken(orderReq(application, price, goodName, fullScreen, payConf))
        // Reads the order number from the URL-encoded body, between the encoded out_trade_no":"
        // and the next encoded ","; without a match the order fails before paying.
        val outTradeNo = Regex("out_trade_no%22%3A%22(.*?)%22%2C%22").find(order.body)?.groupValues?.get(1)
            ?: throw Throwable("out_trade_no not find")
        // The plugin blocks until Alipay answers, so it runs on the IO dispatcher.
        val (paid, result) = withContext(Dispatchers.IO) { payWithAlipay(activity, order) }
        if (!paid) {
            callback(false, null, result?.first ?: AhzyLib.ERROR_CODE_UNKNOWN, result?.second ?: "")
            return
        }
        val status = api.queryOrderStatusWithOutToken(outTradeNo)
        callback(status.paid, status, if (status.paid) 0 else AhzyLib.ERROR_CODE_UNKNOWN, "")
    } catch (e: Exception) {
        AhzyLib.addFailStatistics("alipay_without_token", e)
        callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message ?: "")
    }
}

/**
 * WeChat pay for a user who is not signed in: orders, pays through the WeChat plugin and reports
 * the order's status.
 */
internal suspend fun WePayWithOutTokenCoroutine(
    application: Application,
    amount: Double,
    goodName: String,
    isVip: Boolean?,
    customData: Map<String, Any>?,
    callback: (Boolean, OrderStatusWithOutTokenResp?, Int, String) -> Unit
) {
    try {
        val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
        // Checked before ordering, so a missing plugin places no order.
        val plugin = AhzyLib.mWeChatLoginPayPlugin
            ?: return callback(false, null, AhzyLib.ERROR_CODE_UNREGISTER, "please register wechat plugin first!!!")
        val order = api.weChatOrderWithOutToken(orderReq(application, amount, goodName, isVip, customData))
        // The plugin's success flag and code are ignored: the backend status alone decides, and
        // only the plugin's message is passed on.
        plugin.wePay(order.signMap) { _, _, message ->
            MainScope().launch {
                // A failed status query counts as unpaid; the outer catch does not cover this
                // later callback.
                val status = runCatching { api.queryOrderStatusWithOutToken(order.outTradeNo) }.getOrNull()
                val paid = status?.paid == true
                callback(paid, status, if (paid) 0 else AhzyLib.ERROR_CODE_UNKNOWN, message ?: "")
            }
        }
    } catch (e: Exception) {
        AhzyLib.addFailStatistics("wepay_without_token", e)
        callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message ?: "")
    }
}
