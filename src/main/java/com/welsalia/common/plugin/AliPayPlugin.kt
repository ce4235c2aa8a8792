package com.welsalia.common.plugin

import android.app.Activity

/**
 * Pays through the Alipay SDK.
 */
interface AliPayPlugin {
    /**
     * Pays the signed order and blocks until Alipay answers, with the SDK's result map
     * (resultStatus "9000" is paid, "6001" cancelled; memo explains).
     */
    fun aliPay(activity: Activity, orderInfo: String): Map<String, String>
}
