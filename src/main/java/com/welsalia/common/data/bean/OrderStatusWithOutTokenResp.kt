package com.welsalia.common.data.bean

/**
 * Status of an order paid without a login; [paid] is true once the backend has the payment.
 */
data class OrderStatusWithOutTokenResp(val outTradeNo: String, val paid: Boolean)
