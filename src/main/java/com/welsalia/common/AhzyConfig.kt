package com.welsalia.common

import android.app.Application

/**
 * How the app sets up the library; handed to [AhzyLib.init].
 */
class AhzyConfig {
    lateinit var application: Application

    /** Whether a user may be signed in by the device number alone. */
    var supportDeviceNumLogin = true

    /** Seconds before the token expires from which [AhzyLib] refreshes it. */
    var tokenRefreshTime = 24 * 60 * 60L

    /** A channel set here replaces the packaged one. */
    var testConfig: TestConfig? = null

    var updateDialogLayoutId: Int? = null
    var updateDialogTopDrawableId: Int? = null
    var updateBtnBgDrawableId: Int? = null

    var userProxy = UserManageProxy()

    class TestConfig(val channel: String?)
}
