package com.welsalia.common

/**
 * Event names and keys of the interactive ads.
 */
object InteractiveAd {
    const val INTERACTIVE_AD_BANNER_CLICK = "interactive_ad_banner_click"
    const val INTERACTIVE_AD_FLOAT_CLICK = "interactive_ad_float_click"
    const val AD_URL_KEY = "url"
}

/** The subject that debug builds pay Huifu with. */
const val HUIFU_GOOD_NAME = "测试商品"

internal fun String.logFlow() = timber.log.Timber.d(this)
