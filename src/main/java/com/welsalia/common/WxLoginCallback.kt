/*
 * Turns a finished WeChat authorization into a backend login and reports the result to the caller.
 * A failed or incomplete result is counted in the failure statistics and reported at once.
 * Otherwise a main-scope coroutine sets a fixed Basic Authorization header and logs in through the
 * configured user proxy. It then saves the user and token, switches the header to that token,
 * fires the tracking events and reports success. The finally block restores the saved token if the
 * fixed header is still in place.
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
import com.welsalia.common.data.bean.WxTokenBean
import com.welsalia.common.data.bean.WxUserInfoBean
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.CryptoUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

class WxLoginCallback(
    private val callback: (success: Boolean, data: User?, code: Int?, message: String?) -> Unit,
    private val app: Application,
) : (Boolean, Pair<WxTokenBean, WxUserInfoBean>?, Int?, Throwable?) -> Unit {
    override fun invoke(
        success: Boolean,
        data: Pair<WxTokenBean, WxUserInfoBean>?,
        code: Int?,
        err: Throwable?
    ) {

        val token = data?.first
        val nickUser = data?.second

        // A missing token or user info counts as failure even when success is true.
        if (!success || token == null || nickUser == null) {
            // 统计
            AhzyLib.addFailStatistics(
                "wechat_login",
                err
            )
            // The callback returns Unit, so returning its result also ends invoke before the
            // coroutine is launched.
            return callback(
                false,
                null,
                code,
                err?.message
            )
        }

        val scope = MainScope()
        scope.launch {
            try {
                // 登录
                ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="
                val userProxy = AhzyLib.mAhzyConfig.userProxy

                // A null response from the proxy becomes an exception, which the catch reports as
                // ERROR_CODE_UNKNOWN.
                val loginResp = userProxy.login(
                    LoginReq(
                        token.access_token,
                        AhzyLib.getUmengChannel(app),
                        Base64Util.base64(DeviceUtil.getDeviceId(app)),
                        token.openid,
                        CryptoUtil.desEncrypt((app as IAhzyParamsProvider).packetSha),
                        "WECHAT",
                        token.unionid,
                        (app as IAhzyParamsProvider).versionCode,
                        nickUser.nickname ?: "",
                        nickUser.headimgurl
                            ?: ""
                    )
                ) ?: throw Exception("no user manage proxy")

                // 保存用户和Token
                val userInfo = loginResp.user_info!!
                // The user and token are saved before the header is switched, so later requests
                // authenticate as this user.
                val authTokenInfo = AuthTokenInfo.copyFromLoginResp(loginResp)
                userInfo.loginType.postValue("WECHAT")
                UserManager.setUser(app, userInfo, authTokenInfo)
                // Once the header holds the user token, the check in finally no longer matches and
                // leaves it alone.
                ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()

                // A register upload happens only when UserManager reports this as the first login.
                if (UserManager.isFirstLogin(app)) {
                    // 如果是广告注册用户上报
                    AhzyLib.storeAdvertisingUserRegisterUpload("WECHAT")
                }

                AhzyLib.gravityEngineUserLogin()
                SensorsDataHelper.trackAppLoginEvent(LoginType.WECHAT)
                AhzyLib.setLastLoginType(LoginType.WECHAT)

                callback(true, userInfo, null, null)
            } catch (e: Exception) {
                Timber.w(e, "login fail")
                // 统计
                AhzyLib.addFailStatistics(
                    "wechat_login",
                    e
                )
                // Errors here always report the generic unknown code with the exception message.
                callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            } finally {
                // The fixed header is still set only if login failed before the swap above. In
                // that case the token UserManager already holds, which may be null, is put back.
                if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
                    ApiHeaders.COMMON_HEADERS["Authorization"] =
                        UserManager.getAuthTokenInfo(app)?.finalToken()
                }
            }
        }
    }

}
