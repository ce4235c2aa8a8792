package com.welsalia.common.data.bean

/**
 * A Fuiou order: the payment plugin gets it whole and pays it.
 */
data class FuiouPayOrderResp(val orderId: String, val payInfo: String? = null)
