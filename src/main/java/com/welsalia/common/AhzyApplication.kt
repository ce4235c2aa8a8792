package com.welsalia.common

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * The Application base of an app that uses the library. The packet sha comes from the manifest's
 * meta-data "AHZY_PACKET_SHA".
 */
open class AhzyApplication : Application(), IAhzyParamsProvider {

    /** While true, coming back from the background shows no splash ad. */
    var isBgSplashAdPaused = false
        private set

    open fun pauseBgSplashAd() {
        isBgSplashAdPaused = true
    }

    open fun resumeBgSplashAd() {
        isBgSplashAdPaused = false
    }

    override fun getClientOs() = "android"

    override fun getApplicationId(): String = packageName

    override fun getOsVersion(): String = Build.VERSION.RELEASE

    override fun getPacketSha(): String =
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("AHZY_PACKET_SHA") ?: ""

    override fun getPacketCode(): String = packageInfo().versionName ?: ""

    override fun getPlatformID() = 1

    override fun getPacketName(): String = applicationInfo.loadLabel(packageManager).toString()

    override fun getPlatformName() = "android"

    override fun getPhoneModel(): String = Build.MODEL

    override fun getUserAgent(): String = System.getProperty("http.agent") ?: ""

    override fun getVersionCode() = packageInfo().longVersionCode.toInt()

    override fun isDebug() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    private fun packageInfo() = packageManager.getPackageInfo(packageName, 0)
}
