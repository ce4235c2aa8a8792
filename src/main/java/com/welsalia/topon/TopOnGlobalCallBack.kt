/*
 * Declares the callbacks an app implements to observe ad events, keyed by ad type and placement
 * id. Each event except errors carries the mediation eCPM info, which may be null, and the video
 * end also tells whether the video played to completion.
 */
package com.welsalia.topon

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

/**
 * Hears every ad's load, show, click, close and error, with the ad's winning bid.
 */
interface TopOnGlobalCallBack {
    enum class AdType { SPLASH, INTERSTITIAL, REWARD, BANNER, NATIVE }

    fun adError(adType: AdType, placementId: String, msg: String?)

    fun adLoad(adType: AdType, placementId: String, info: MediationAdEcpmInfo?)

    fun adClick(adType: AdType, placementId: String, info: MediationAdEcpmInfo?)

    fun adClose(adType: AdType, placementId: String, info: MediationAdEcpmInfo?)

    fun adShow(adType: AdType, placementId: String, info: MediationAdEcpmInfo?)

    fun adVideoEnd(adType: AdType, placementId: String, info: MediationAdEcpmInfo?, isComplete: Boolean)
}
