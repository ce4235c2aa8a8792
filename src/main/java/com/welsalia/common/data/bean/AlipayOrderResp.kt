package com.welsalia.common.data.bean

/**
 * [body] is the signed, URL-encoded order string that the Alipay plugin pays.
 */
data class AlipayOrderResp(val body: String)
