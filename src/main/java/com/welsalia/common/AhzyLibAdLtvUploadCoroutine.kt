/*
 * Initializes Baidu conversion tracking, then uploads the given ad LTV event.
 */
package com.welsalia.common

import com.welsalia.common.data.bean.StoreAdvertisingEventOp

suspend fun AhzyLibAdLtvUploadCoroutine(op: StoreAdvertisingEventOp) {
    // 回传ltv时初始化 百度
    AhzyLib.bdAdsAppConvertInit()
    AhzyLib.storeAdvertisingUserAdLtvUpUpload(op)
}
