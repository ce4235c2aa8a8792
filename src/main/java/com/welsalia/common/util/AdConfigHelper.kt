package com.welsalia.common.util

import android.app.Application
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.net.AhzyApi
import org.koin.java.KoinJavaComponent
import sp.spGetString
import sp.spPutApply

/**
 * The ad and audit switches the backend gives this channel and version; [refresh] fetches them.
 */
object AdConfigHelper {

    /**
     * [switches] turn ads on by key, [numbers] and [extras] hold their values (a percentage, an
     * image, a link); [advertisingType] 0 is store advertising, another value feed advertising.
     */
    data class AdConfig(
        val auditing: Boolean = false,
        val advertisingType: Int? = null,
        val switches: Map<String, Boolean> = emptyMap(),
        val numbers: Map<String, Int> = emptyMap(),
        val extras: Map<String, String> = emptyMap()
    )

    /**
     * Until a refresh succeeds: not auditing, every switch off, and no numbers or extras.
     */
    private var config = AdConfig()

    suspend fun refresh() {
        /**
         * The Application must implement IAhzyParamsProvider, or the cast below fails.
         */
        val app = KoinJavaComponent.get<Application>(Application::class.java)
        /**
         * If the fetch throws, the assignment is skipped and the previous config stays.
         */
        config = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
            .getAdConfig(AhzyLib.getUmengChannel(app), (app as IAhzyParamsProvider).versionCode)
    }

    fun appIsAuditing() = config.auditing

    /**
     * A key that is missing counts as off.
     */
    fun adIsShow(key: String) = config.switches[key] == true

    fun adNumValue(key: String) = config.numbers[key]

    fun extraValue(key: String) = config.extras[key]

    fun isDefaultAdvertisingType() = config.advertisingType == null

    /**
     * A null type reads as 0, which is store advertising.
     */
    val mAdvertisingType: Int get() = config.advertisingType ?: 0

    /**
     * Both an empty value and a value never set count as the default.
     */
    fun userIsDefaultTrackId() = app().spGetString("ahzy_track_id").isNullOrEmpty()

    /**
     * Null is stored as an empty string, which then reads as the default again.
     */
    fun setUserTrackId(trackId: Long?) = app().spPutApply("ahzy_track_id", trackId?.toString() ?: "")

    /** Records the shield type and asks the backend to shield this device (once a day). */
    suspend fun shieldDevice(shieldType: String): Boolean {
        // The type is saved before the request, so it stays even if the request fails.
        app().spPutApply("lastDeviceShieldType", shieldType)
        return AhzyLib.shieldDevice(shieldType)
    }

    private fun app() = KoinJavaComponent.get<Application>(Application::class.java)
}
