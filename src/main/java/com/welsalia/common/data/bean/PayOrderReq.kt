package com.welsalia.common.data.bean

/**
 * One order request for every pay kind; each kind fills the fields it sends. Prices are in yuan.
 */
data class PayOrderReq(
    val channel: String? = null,
    val type: String? = null,
    val goodsId: Long? = null,
    val num: Long? = null,
    val price: Double? = null,
    val appId: String? = null,
    val packetSha: String? = null,
    val promotionPrice: Double? = null,
    val reducedSwitch: Boolean? = null,
    val payType: String? = null,
    val extraInfo: Map<String, Any?>? = null,
    val orderExtra: Map<String, Any?>? = null,
    val goodId: Long? = null,
    val packetId: Long? = null,
    val reduced_switch: Boolean? = null,
    val extra: Map<String, Any?>? = null,
    val umengChannel: String? = null,
    val notifyId: String? = null,
    val fen: Double? = null,
    val paytypes: String? = null,
    val reducedPrice: Boolean? = null
)
