package com.welsalia.common.data.bean

/**
 * The signed WeChat pay request, field names as WeChat pay expects them.
 */
data class WxPayBean(
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    val nonceStr: String?,
    val timeStamp: String?,
    val `package`: String?,
    val sign: String?
)
