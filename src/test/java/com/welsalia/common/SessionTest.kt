package com.welsalia.common

import app.net.ApiHeaders
import com.garnetor.bodysensingskippingrope.AppTest
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.plugin.HuaweiLoginPlugin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.security.InvalidParameterException

/**
 * These tests run each login path and check its effects: the stored user and token, the
 * Authorization header and the last login type.
 */
class SessionTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)

    /**
     * The callback must have delivered a user before this block ends; if it has not, the !! throws
     * and the test fails.
     */
    private fun deviceLogin(): User = runBlocking {
        var signedIn: User? = null
        AhzyLib.deviceNumLogin { _, user, _ -> signedIn = user }
        signedIn!!
    }

    @Test
    fun deviceNumberLoginStoresTheUserTokenHeaderAndLoginType() {
        val user = deviceLogin()
        assertEquals(user.id, UserManager.getUser(app)!!.id)
        // The header must carry the stored token's final form, so requests made after the login
        // are sent with it.
        assertEquals(UserManager.getAuthTokenInfo(app)!!.finalToken(), ApiHeaders.COMMON_HEADERS["Authorization"])
        assertEquals(LoginType.DEVICE_NUM, runBlocking { AhzyLib.getLastLoginType() })
        assertTrue(AhzyLib.userIsLogin(app))
    }

    @Test
    fun phoneCodeLogin() {
        try {
            runBlocking { AhzyLib.sendLoginPhoneCode("1234") }
            fail()
        } catch (e: InvalidParameterException) {
            assertEquals("手机号格式不正确", e.message)
        }
        val uuid = runBlocking { AhzyLib.sendLoginPhoneCode("13800138000") }
        var wrong: String? = null
        // "000000" is taken as a wrong code. It must be refused with this message and leave no
        // user stored.
        AhzyLib.phoneCodeLogin("13800138000", uuid, "000000") { _, _, msg -> wrong = msg }
        assertEquals("验证码错误", waitFor { wrong })
        assertNull(UserManager.getUser(app))

        // A new code is requested first, and backend.phoneCode gives the code the backend issued
        // for this number.
        val again = runBlocking { AhzyLib.sendLoginPhoneCode("13800138000") }
        var user: User? = null
        AhzyLib.phoneCodeLogin("13800138000", again, backend.phoneCode("13800138000")!!) { _, u, _ -> user = u }
        assertEquals(waitFor { user }.id, UserManager.getUser(app)!!.id)
        assertEquals(LoginType.PHONE, runBlocking { AhzyLib.getLastLoginType() })
    }

    @Test
    fun autoLoginRefreshesATokenCloseToExpiry() = runBlocking {
        deviceLogin()
        val before = UserManager.getAuthTokenInfo(app)!!
        // The refresh window is longer than the whole token lifetime, so even a brand-new token
        // counts as close to expiry and must be replaced.
        AhzyLib.ahzyConfig.tokenRefreshTime = backend.tokenLifetimeSeconds + 60
        AhzyLib.autoLogin()
        val after = UserManager.getAuthTokenInfo(app)!!
        assertNotEquals(before.access_token, after.access_token)
        assertEquals(after.finalToken(), ApiHeaders.COMMON_HEADERS["Authorization"])
    }

    @Test
    fun autoLoginWithAFreshTokenOnlyRefreshesTheUser() = runBlocking {
        val user = deviceLogin()
        val before = UserManager.getAuthTokenInfo(app)!!
        // A 60-second window is far under the lifetime, so the token is kept. Only the user is
        // reloaded, which shows in the nickname changed on the backend.
        AhzyLib.ahzyConfig.tokenRefreshTime = 60
        backend.user(user.id!!)!!.nickName = "跳绳达人"
        AhzyLib.autoLogin()
        assertEquals(before, UserManager.getAuthTokenInfo(app))
        assertEquals("跳绳达人", UserManager.getUser(app)!!.nickName)
    }

    @Test
    fun autoLoginLogsInAgainWhenTheRefreshFailsAfterADeviceLogin() = runBlocking {
        deviceLogin()
        // The backend does not know this refresh token, so the refresh fails and autoLogin must
        // get a new token by another device login.
        val stale = UserManager.getAuthTokenInfo(app)!!.copy(refresh_token = "unknown")
        UserManager.setAuthTokenInfo(app, stale)
        AhzyLib.ahzyConfig.tokenRefreshTime = backend.tokenLifetimeSeconds + 60
        AhzyLib.autoLogin()
        val now = UserManager.getAuthTokenInfo(app)!!
        assertNotEquals(stale.access_token, now.access_token)
        assertTrue(AhzyLib.userIsLogin(app))
    }

    @Test
    fun queryUserInfoVipAndLogout() = runBlocking {
        deviceLogin()
        assertFalse(AhzyLib.userIsVip(app))
        // The order is marked paid straight on the backend, and queryUserInfo must then report the
        // member status.
        val order = api.weChatOrder(com.welsalia.common.data.bean.PayOrderReq(price = 18.0, goodsId = 1))
        backend.markPaid(order.outTradeNo)
        assertTrue(AhzyLib.queryUserInfo(app).mStatus)
        assertTrue(AhzyLib.userIsVip(app))

        // Logout clears the stored user and the header, so both the login check and the member
        // check turn false.
        AhzyLib.logout()
        assertNull(UserManager.getUser(app))
        assertNull(ApiHeaders.COMMON_HEADERS["Authorization"])
        assertFalse(AhzyLib.userIsLogin(app))
        assertFalse(AhzyLib.userIsVip(app))
    }

    @Test
    fun runWithCheckAuthRecoversA401ByDeviceLoginAndA424ByRefresh() = runBlocking {
        val user = deviceLogin()
        // An unknown bearer token gets a 401. runWithCheckAuth must log in by device number again
        // and rerun the block.
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Bearer unknown"
        assertEquals(user.id, AhzyLib.runWithCheckAuth { runBlocking { api.getUserInfo() } }.id)

        // The expired tokens are recovered by a refresh, which shows in the changed access token.
        backend.expireTokens()
        val before = UserManager.getAuthTokenInfo(app)!!
        assertEquals(user.id, AhzyLib.runWithCheckAuth { runBlocking { api.getUserInfo() } }.id)
        assertNotEquals(before.access_token, UserManager.getAuthTokenInfo(app)!!.access_token)
    }

    @Test
    fun runWithCheckAuthRethrowsWhatItCannotRecover() = runBlocking {
        deviceLogin()
        // With device login turned off, a 401 cannot be recovered and its HttpException is
        // rethrown. Errors other than HTTP errors pass through unchanged.
        AhzyLib.ahzyConfig.supportDeviceNumLogin = false
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Bearer unknown"
        try {
            AhzyLib.runWithCheckAuth { runBlocking { api.getUserInfo() } }
            fail()
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
        try {
            AhzyLib.runWithCheckAuth<Unit> { throw IllegalStateException("boom") }
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("boom", e.message)
        }
    }

    @Test
    fun afterAHuaweiLoginA401OpensTheLoginScreen() {
        // The stub answers at once with fixed Huawei credentials, so the login completes without
        // any real Huawei code.
        AhzyLib.registerHuaweiLoginPlugin(object : HuaweiLoginPlugin {
            override fun init(appId: String) {}
            override fun huaweiLogin(activity: android.app.Activity, callback: (Boolean, QqLoginInfoBean?, Int?, Throwable?) -> Unit) =
                callback(true, QqLoginInfoBean("hw-token", "hw-openid", "hw-union", "华为用户"), null, null)
            override fun bindActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {}
        }, "hw-app")
        var user: User? = null
        AhzyLib.huaweiLogin(Robolectric.setupActivity(android.app.Activity::class.java)) { _, u, _, _ -> user = u }
        assertEquals(waitFor { user }.id, UserManager.getUser(app)!!.id)
        assertEquals(LoginType.HUAWEI, runBlocking { AhzyLib.getLastLoginType() })

        // After a Huawei login a 401 is not recovered by device login. The error is rethrown, the
        // login screen opens and the stored user is cleared.
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Bearer unknown"
        try {
            runBlocking { AhzyLib.runWithCheckAuth { runBlocking { api.getUserInfo() } } }
            fail()
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
        assertEquals(WeChatLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(UserManager.getUser(app))
    }
}
