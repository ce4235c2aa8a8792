package com.welsalia.common.plugin

import android.content.Context

interface PhoneAutoLoginPlugin {
    val umengAutoPhoneLoginAppKey: String

    /**
     * Key and secret are both nullable, so init accepts missing values.
     */
    fun init(key: String?, secret: String?)

    /**
     * Asks the carrier for the phone number token; [callback] hears the code (200 is success), the
     * verify id, the token and a message.
     */
    fun getAutoPhoneLoginToken(
        context: Context,
        callback: (code: Int, verify: String?, token: String?, msg: String?) -> Unit,
        closeLoading: ((activityResultLauncher: Any?) -> Unit)?
    )
}
