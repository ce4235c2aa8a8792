/*
 * Revenue of one ad, with its ids, source, type, device, version and channel.
 */
package com.welsalia.common.data.bean

data class StoreAdvertisingAdIncome(
    val packetSha: String,
    val deviceId: String,
    val versionCode: Int,
    val adSource: String,
    val adRevenue: Double,
    val umengChannel: String,
    val adType: String,
    val requestId: String,
    val adId: String
)
