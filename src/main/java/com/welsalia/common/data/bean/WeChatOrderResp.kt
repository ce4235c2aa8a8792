/*
 * A WeChat order: the signed pay request and its out-trade number.
 */
package com.welsalia.common.data.bean

data class WeChatOrderResp(val signMap: WxPayBean, val outTradeNo: String)
