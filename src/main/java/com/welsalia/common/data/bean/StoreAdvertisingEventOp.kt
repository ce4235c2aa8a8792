package com.welsalia.common.data.bean

/**
 * An advertising event rule: it fires when the value named by [eventType] reaches [opValue] (and,
 * with [logic] "and", the ad count reaches [opValueTwo]).
 */
data class StoreAdvertisingEventOp(
    val eventType: String,
    val op: String,
    val opValue: Int,
    val opValueTwo: Int? = null,
    val logic: String? = null,
    val bdAdsLaunch: Boolean = false
)
