/*
 * Reply to an Alipay sign query: an order number, or null.
 */
package com.welsalia.common.data.bean

data class AlipaySignQueryResp(val outTradeNo: String?)
