package com.welsalia.common

import android.app.Application
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.FuiouPayOrderResp
import com.welsalia.common.data.bean.HuifuPayOrderResp
import com.welsalia.common.data.bean.WxPayBean
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * What every pay flow does once its plugin has reported: it asks the backend whether the order is
 * paid; a paid order is reported and the user refreshed. The callback hears once: (true, 0, null)
 * when paid, else (false, 10000, the plugin's message).
 */
internal class PayConfirmation(
    private val callback: (Boolean, Int, String?) -> Unit,
    private val api: AhzyApi,
    private val app: Application,
    private val outTradeNo: String,
    private val priceFen: Int,
    private val goodId: Long,
    private val payMethod: String,
    private val statisticsAction: String
) {
    /**
     * The plugin's success flag never reaches this method. Only the backend's order status decides
     * the outcome. The plugin's message is passed on only for reporting a failure.
     */
    fun confirm(pluginMessage: String?) {
        MainScope().launch {
            try {
                val user = UserManager.getUser(app)
                // Without a stored user there is no packet id to query with, so the order counts
                // as unpaid.
                if (user == null || !api.queryAlipayOrderStatus(user.packetId.toString(), outTradeNo)) {
                    AhzyLib.addFailStatistics(statisticsAction, Throwable(pluginMessage))
                    callback(false, AhzyLib.ERROR_CODE_UNKNOWN, pluginMessage)
                    return@launch
                }
                // The reports and the user refresh run only after the backend says the order is
                // paid. The amount is in fen.
                AhzyLib.storeAdvertisingUserPayUpload(priceFen)
                AhzyLib.gravityEngineUserPay(priceFen, outTradeNo, goodId.toString(), payMethod)
                AhzyLib.queryUserInfo(app)
                callback(true, 0, null)
            } catch (e: Exception) {
                AhzyLib.addFailStatistics(statisticsAction, e)
                callback(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            }
        }
    }
}

/** The result of a Fuiou payment, Alipay or WeChat. */
class FuiouPayCallback(
    callback: (Boolean, Int, String?) -> Unit,
    ahzyApi: AhzyApi,
    order: FuiouPayOrderResp,
    price: Double,
    goodId: Long,
    app: Application
) : (Boolean, String, String) -> Unit {
    /**
     * The price in yuan becomes fen for the reports; toInt drops any fraction of a fen.
     */
    private val confirmation = PayConfirmation(
        callback, ahzyApi, app, order.orderId, (price * 100).toInt(), goodId, "富友", "fuiou_pay"
    )

    /**
     * Only the message is used. The order id is taken from the order, not from the plugin's
     * argument.
     */
    override fun invoke(success: Boolean, message: String, orderId: String) = confirmation.confirm(message)
}

typealias WePayCallback = FuiouPayCallback

/** The result of a Huifu payment, Alipay or WeChat; [pay] is the amount in yuan. */
class HuifuPayCallback(
    callback: (Boolean, Int, String?) -> Unit,
    api: AhzyApi,
    order: HuifuPayOrderResp,
    pay: Float,
    goodId: Long,
    app: Application
) : (Boolean, String, String) -> Unit {
    /**
     * orderId!! throws when the order has no id, so construction fails before any payment.
     * Math.round gives the nearest fen, e.g. 9.9 yuan gives 990.
     */
    private val confirmation = PayConfirmation(
        callback, api, app, order.orderId!!, Math.round(pay * 100), goodId, "汇付", "huifu_pay"
    )

    /**
     * desc is the only part of the plugin's report that is used; status is ignored.
     */
    override fun invoke(success: Boolean, desc: String, status: String) = confirmation.confirm(desc)
}

typealias AliPayCallback = HuifuPayCallback

/** The result of a WeChat payment. */
class WePayCallbackListener(
    callback: (Boolean, Int, String?) -> Unit,
    ahzyApi: AhzyApi,
    signMap: WxPayBean,
    price: Double,
    outTradeNo: String,
    goodId: Long,
    app: Application
) : (Boolean, Int, String?) -> Unit {
    /**
     * The trade number comes from the caller, not from the sign map.
     */
    private val confirmation = PayConfirmation(
        callback, ahzyApi, app, outTradeNo, (price * 100).toInt(), goodId, "微信", "wepay"
    )

    override fun invoke(success: Boolean, code: Int, message: String?) = confirmation.confirm(message)
}
