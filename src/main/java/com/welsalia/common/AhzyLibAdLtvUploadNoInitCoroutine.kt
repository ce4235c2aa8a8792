/*
 * Uploads the ad LTV event directly, skipping the Baidu initialization step.
 */
package com.welsalia.common

import com.welsalia.common.data.bean.StoreAdvertisingEventOp

/**
 * ltv 上传, 但不初始化百度
 * */
suspend fun AhzyLibAdLtvUploadNoInitCoroutine(op: StoreAdvertisingEventOp) {
    AhzyLib.storeAdvertisingUserAdLtvUpUpload(op)
}
