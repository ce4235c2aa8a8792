package com.welsalia.common

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.net.ApiHeaders
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun deviceNumberLogin() = runBlocking {
        var ok = false
        AhzyLib.deviceNumLogin { success, user, _ -> ok = success && user != null }
        assertTrue(ok)
        assertNotNull(UserManager.getUser(app))
        assertEquals(UserManager.getAuthTokenInfo(app)!!.finalToken(), ApiHeaders.COMMON_HEADERS["Authorization"])
        assertEquals(LoginType.DEVICE_NUM, AhzyLib.getLastLoginType())
    }
}
