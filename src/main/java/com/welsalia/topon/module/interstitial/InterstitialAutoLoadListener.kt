package com.welsalia.topon.module.interstitial

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/**
 * Hears about an interstitial as it loads and shows; each event does nothing unless overridden.
 */
interface InterstitialAutoLoadListener {
    /**
     * Load and cache are separate events for the same ad; a listener may override either or
     * neither.
     */
    fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {}

    fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {}

    fun onError(code: Int, message: String) {}

    fun onAdVideoBarClick() {}

    fun onAdClose() {}

    fun onAdShow() {}

    fun onVideoComplete() {}

    fun onSkippedVideo() {}
}
