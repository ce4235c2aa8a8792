/*
 * Payment routes: direct WeChat or Alipay, or either through Fuiou or Huifu.
 */
package com.welsalia.common.data.bean

enum class PayChannel {
    WEPAY, ALIPAY, FUIOU_WEPAY, FUIOU_ALIPAY, HUIFU_ALIPAY, HUIFU_WEPAY
}
