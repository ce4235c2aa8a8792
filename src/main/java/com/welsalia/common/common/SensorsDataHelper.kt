package com.welsalia.common.common

import com.welsalia.common.data.bean.LoginType
import timber.log.Timber

object SensorsDataHelper {
    /** Records how the user signed in. */
    fun trackAppLoginEvent(loginType: LoginType) {
        // This only logs the login type.
        Timber.i("app login: ${loginType.name}")
    }
}
