/*
 * Turns a phone one-key authorization result into an app login and reports success, user, error
 * code and message through the callback. A non-200 code fails at once. Otherwise a main-dispatcher
 * coroutine puts a fixed login credential in the shared Authorization header, logs in through the
 * user proxy, stores the user and token, and records statistics.
 */
package com.welsalia.common

import android.app.Application
import app.net.ApiHeaders
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.common.SensorsDataHelper
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.User
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.CryptoUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * 手机号一键登录回调
 */
internal class PhoneLoginCallback(private val callback: (Boolean, User?, Int?, String?) -> Unit) :
    Function4<Int, String?, String?, String?, Unit> {
    override fun invoke(code: Int, verify: String?, token: String?, msg: String?) {
        // Any code other than 200 is recorded and passed to the caller with the raw code and
        // message, and no coroutine is started.
        if (code != 200) {
            AhzyLib.addFailStatistics("phone_auto_login", Throwable(msg))
            callback.invoke(false, null, code, msg)
            return
        }
        // 授权成功后，获取用户信息
        val app = KoinJavaComponent.get<Application>(Application::class.java)
        // The callback runs inside this coroutine, so on success or exception the caller hears
        // back only after invoke has returned.
        MainScope().launch {
            try {
                // App登录
                ApiHeaders.COMMON_HEADERS.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>") // 用于登录获取用户信息
                // 获取用户信息
                val resp = AhzyLib.mAhzyConfig.userProxy.phoneOneKeyLogin(
                    AhzyLib.mPhoneAutoLoginPlugin!!.umengAutoPhoneLoginAppKey,
                    verify!!, LoginReq(
                        thirdId = token,
                        channelId = AhzyLib.getUmengChannel(app),
                        device = Base64Util.base64(DeviceUtil.getDeviceId(app)),
                        packetSha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).getPacketSha()),
                        versionCode = (app as IAhzyParamsProvider).getVersionCode(),
                        loginType = "PHONE"
                    )
                ) ?: throw Exception("no user manage proxy")
                // A null verify, plugin, proxy result or user_info throws before this point or
                // here, and the catch block handles it.
                val user = resp.user_info!!
                val info = AuthTokenInfo.copyFromLoginResp(resp)
                user.loginType.postValue("PHONE")
                UserManager.setUser(app, user, info)

                // Swapping in the session token means the finally check no longer matches, so this
                // value stays.
                ApiHeaders.COMMON_HEADERS["Authorization"] = info.finalToken()
                if (UserManager.isFirstLogin(app)) {
                    AhzyLib.storeAdvertisingUserRegisterUpload("PHONE") // 广告 - 用户注册
                }
                AhzyLib.gravityEngineUserLogin() // 引力引擎 - 用户登录
                SensorsDataHelper.trackAppLoginEvent(LoginType.PHONE) // 神策埋点
                AhzyLib.setLastLoginType(LoginType.PHONE) // 场景埋点 - 登陆埋点

                callback.invoke(true, user, null, null)
            } catch (e: Exception) {
                // 获取登录信息异常
                AhzyLib.addFailStatistics("phone_auto_login", e)
                // Unlike the early return, these failures carry ERROR_CODE_UNKNOWN instead of a
                // server code.
                callback.invoke(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            } finally {
                // 登录用的 Authorization 仍在时，恢复为已保存的 TokenInfo
                if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic <BASIC_AUTH_CREDENTIALS>") {
                    // Reached only when the login stopped before the token was set; with no saved
                    // token the header becomes null.
                    ApiHeaders.COMMON_HEADERS["Authorization"] =
                        UserManager.getAuthTokenInfo(app)?.finalToken()
                }
            }
        }
    }
}
