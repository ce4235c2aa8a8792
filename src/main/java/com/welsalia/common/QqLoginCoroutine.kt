/*
 * Exchanges a QQ authorization result for an app account and reports it through a four-argument
 * callback. It follows the same order as the phone login: it sends the request under a fixed basic
 * Authorization header, stores the returned user and token, switches the shared header to the user
 * token, and then runs the registration and login tracking. The request carries the QQ access
 * token, openid, unionid, nickname and avatar in place of a verification code.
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
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import com.welsalia.common.util.Base64Util
import com.welsalia.common.util.CryptoUtil
import timber.log.Timber

suspend fun qqLoginCoroutine(
    bean: QqLoginInfoBean,
    app: Application,
    callback: (Boolean, User?, Int?, String?) -> Unit
) {
    try {
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="
        val userManageProxy = AhzyLib.mAhzyConfig.userProxy
        // A missing nickname or figureurl_qq is sent as an empty string, while unionid and
        // access_token pass through as they are.
        val loginReq = LoginReq(
            access_token = bean.access_token,
            app_install_channel = AhzyLib.getUmengChannel(app),
            app_unique_code = Base64Util.base64(DeviceUtil.getDeviceId(app)),
            openid = bean.openid,
            packetSha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).packetSha),
            login_type = "QQ",
            unionid = bean.unionid,
            versionCode = app.versionCode,
            nickname = bean.nickname ?: "",
            headimgurl = bean.figureurl_qq ?: "",
            appId = bean.appId,
        )

        val loginResp = userManageProxy.login(loginReq)
            ?: throw Exception("no user manage proxy")

        // A null user_info throws NullPointerException, which lands in the catch like a failed
        // request.
        val user = loginResp.user_info!!
        val authTokenInfo = AuthTokenInfo.copyFromLoginResp(loginResp)

        user.loginType.postValue("QQ")

        UserManager.setUser(app, user, authTokenInfo)

        // After this assignment the header no longer equals the basic value, so the finally block
        // keeps the new token.
        ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()

        if (UserManager.isFirstLogin(app)) {
            AhzyLib.storeAdvertisingUserRegisterUpload("QQ")
        }
        AhzyLib.gravityEngineUserLogin()

        SensorsDataHelper.trackAppLoginEvent(LoginType.QQ)
        AhzyLib.setLastLoginType(LoginType.QQ)

        callback(true, user, null, null)
    } catch (e: Exception) {
        Timber.w(e, "login fail")
        AhzyLib.addFailStatistics("qq_login", e)
        // SDK error codes reach the caller only through QqLoginCallback; failures inside this
        // function always carry ERROR_CODE_UNKNOWN.
        callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
    } finally {
        // Replace the temporary basic credential with the stored user token
        if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
            // This runs only when the login failed before the header was switched, and it falls
            // back to the previously stored token, or null if none is stored.
            ApiHeaders.COMMON_HEADERS["Authorization"] =
                UserManager.getAuthTokenInfo(app)?.finalToken()
        }
    }
}
