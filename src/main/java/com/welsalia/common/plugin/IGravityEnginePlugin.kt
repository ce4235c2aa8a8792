/*
 * Reports ad events to the gravity engine SDK and manages its user state through register, login,
 * logout and flush. gravityEngineTrackAd takes the platform and ad type from the nested enums. Its
 * ecpm, duration and isPlayOver arguments may be null.
 */
package com.welsalia.common.plugin

import org.json.JSONObject

interface IGravityEnginePlugin {
    enum class AdPlatform { Ks, Gdt, Baidu, Csj, Mint, Other }

    enum class AdType { Splash, Interstitial, Reward, Banner, Native }

    enum class AdEvent

    fun gravityEngineTrackAd(
        adUnion: String,
        adPlacementId: String,
        adSourceId: String,
        adnType: AdPlatform,
        adType: AdType,
        adEvent: AdEvent,
        ecpm: Float?,
        duration: Int?,
        isPlayOver: Boolean?
    )

    fun flush()

    fun register()

    fun userRegistered(): Boolean

    fun login()

    fun logout()

    fun getGravityChannel(): String?

    fun getGravityEngineSDKInstance(): Any?

    suspend fun getGravityUserInfo(): JSONObject?
}
