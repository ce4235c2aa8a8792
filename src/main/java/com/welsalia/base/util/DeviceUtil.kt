package com.welsalia.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import sp.spGetString
import sp.spPutApply
import java.util.UUID

object DeviceUtil {
    /** The ANDROID_ID, or where there is none an id made once and kept. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
            ?: context.spGetString("ahzy_device_id")
            ?: UUID.randomUUID().toString().also { context.spPutApply("ahzy_device_id", it) }
}
