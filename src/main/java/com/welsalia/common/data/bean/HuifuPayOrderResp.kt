/*
 * A Huifu order; HuifuPayCallback requires orderId, the rest may be null.
 */
package com.welsalia.common.data.bean

data class HuifuPayOrderResp(
    val transAmt: Float? = null,
    val orderId: String? = null,
    val originalId: String? = null,
    val path: String? = null
)
