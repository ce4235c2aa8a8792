/*
 * Signs a user in by phone number and verification code and reports the outcome through one
 * callback. The request goes out under a fixed basic Authorization header, the returned user and
 * token are stored through UserManager, and the shared header is switched to the user's token
 * before the ad-attribution and analytics calls run. Any exception ends in the failure callback.
 * The finally block restores the stored token whenever the header was left on the basic value.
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

suspend fun phoneLoginCoroutine(
    app: Application,
    phone: String,
    phoneCode: String,
    phoneCodeUuid: String?,
    callback: (success: Boolean, user: User?, message: String?) -> Unit
) {
    try {
        // The shared header map applies to other requests too, so this basic value should only
        // last until the response arrives; the finally block detects that case by comparing
        // against this exact string.
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="
        val userManageProxy = AhzyLib.mAhzyConfig.userProxy
        val loginReq = LoginReq(
            access_token = null,
            app_install_channel = AhzyLib.getUmengChannel(app),
            app_unique_code = Base64Util.base64(DeviceUtil.getDeviceId(app)),
            openid = phone,
            packetSha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).packetSha),
            login_type = "PHONE",
            unionid = null,
            versionCode = app.versionCode,
            nickname = null,
            headimgurl = null,
            phoneCode = phoneCode,
            uuid = phoneCodeUuid
        )

        // The phone number is sent as openid with login_type PHONE, and the code travels with its
        // uuid, which may be null.
        val loginResp = userManageProxy.phoneCodeLogin(loginReq)
            ?: throw Exception("no user manage proxy")

        // A null user_info throws NullPointerException, which the catch below handles like any
        // other failure.
        val user = loginResp.user_info!!
        val authTokenInfo = AuthTokenInfo.copyFromLoginResp(loginResp)

        user.loginType.postValue("PHONE")

        UserManager.setUser(app, user, authTokenInfo)

        // Once the header holds the user token, the finally block leaves it alone.
        ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()

        // The register upload runs only when UserManager reports a first login; the login tracking
        // below runs every time.
        if (UserManager.isFirstLogin(app)) {
            AhzyLib.storeAdvertisingUserRegisterUpload("PHONE")
        }
        AhzyLib.gravityEngineUserLogin()

        SensorsDataHelper.trackAppLoginEvent(LoginType.PHONE)
        AhzyLib.setLastLoginType(LoginType.PHONE)

        callback(true, user, null)
    } catch (e: Exception) {
        AhzyLib.addFailStatistics("phone_code_login", e)
        callback(false, null, e.message)
    } finally {
        // Replace the temporary basic credential with the stored user token
        if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
            ApiHeaders.COMMON_HEADERS["Authorization"] =
                UserManager.getAuthTokenInfo(app)?.finalToken()
        }
    }
}
