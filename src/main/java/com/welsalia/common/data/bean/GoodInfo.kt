package com.welsalia.common.data.bean

/**
 * A good the backend sells; [discountPrice] is its reduced price, [limitTime] the length in seconds
 * of its repeating limited-time offer.
 */
data class GoodInfo(
    val id: Long,
    val name: String? = null,
    val realPrice: Double? = null,
    val discountPrice: Double? = null,
    val displaySwitch: Boolean? = null,
    val sort: Int? = null,
    val limitTime: Long? = null,
    val limitTimeSwitch: Boolean? = null
)
