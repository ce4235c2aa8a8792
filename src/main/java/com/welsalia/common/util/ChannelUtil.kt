package com.welsalia.common.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Falls back to "official" when the meta-data or the key is missing.
 */
object ChannelUtil {
    /** The channel packaged in the manifest's meta-data "UMENG_CHANNEL". */
    fun getUmengChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: "official"
}
