/*
 * Exchanges Huawei account data for an app user session on the server. It sets a fixed temporary
 * Basic Authorization header and sends the login request. It stores the returned user and token
 * through UserManager and switches the header to the new token. Registration, analytics and
 * last-login-type updates follow. Any exception reports failure with the unknown-error code, and
 * the finally block restores the saved token if the temporary header is still in place.
 */
package com.welsalia.common

import android.app.Application
import app.net.ApiHeaders
import com.welsalia.common.common.SensorsDataHelper
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.LoginReq
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import com.welsalia.common.util.base64
import com.welsalia.common.util.CryptoUtil
import com.welsalia.base.util.DeviceUtil
import timber.log.Timber as Logger

suspend fun AhzyLibHuaweiLoginCoroutine(
    qqLoginInfoBean: QqLoginInfoBean,
    app: Application,
    callback: (isSuccess: Boolean, user: User?, code: Int?, loginHintError: String?) -> Unit
) {
    try {
        ApiHeaders.COMMON_HEADERS["Authorization"] = "Basic YXBwOmFwcA=="
        // A null response from the user proxy becomes an exception, so it reaches the failure
        // path.
        val loginResp = AhzyLib.mAhzyConfig.userProxy.login(
            LoginReq(
                uuid = qqLoginInfoBean.access_token,
                source_channel = AhzyLib.getUmengChannel(app),
                android_id = DeviceUtil.getDeviceId(app).base64(),
                openid = qqLoginInfoBean.openid,
                packet_sha = CryptoUtil.desEncrypt((app as IAhzyParamsProvider).getPacketSha()),
                login_type = "HUAWEI",
                union_id = qqLoginInfoBean.unionid,
                version_code = (app as IAhzyParamsProvider).getVersionCode(),
                nickname = qqLoginInfoBean.nickname ?: "",
                headimgurl = qqLoginInfoBean.figureurl_qq ?: "",
                wx_app_id = qqLoginInfoBean.appId
            )
        ) ?: throw Exception("no user manage proxy")
        // A response without user_info throws here and is reported as a failure.
        val user = loginResp.user_info!!
        val authTokenInfo = AuthTokenInfo.copyFromLoginResp(loginResp)
        user.loginType.postValue("HUAWEI")
        UserManager.setUser(app, user, authTokenInfo)
        // Replacing the temporary header here keeps the finally block from overwriting the new
        // token.
        ApiHeaders.COMMON_HEADERS["Authorization"] = authTokenInfo.finalToken()
        if (UserManager.isFirstLogin(app)) {
            AhzyLib.storeAdvertisingUserRegisterUpload("HUAWEI")
        }
        AhzyLib.gravityEngineUserLogin()
        SensorsDataHelper.trackAppLoginEvent(LoginType.HUAWEI)
        AhzyLib.setLastLoginType(LoginType.HUAWEI)
        // The callback reports success only after every post-login step finishes. An exception in
        // any of them reports failure even though the user is already stored.
        callback.invoke(true, user, null, null)
    } catch (e: Exception) {
        Logger.w(e, "login fail")
        AhzyLib.addFailStatistics("huawei_login", e)
        callback.invoke(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
    } finally {
        // 若仍为临时的 Basic 头, 恢复为已保存的令牌
        if (ApiHeaders.COMMON_HEADERS["Authorization"] == "Basic YXBwOmFwcA==") {
            val lastToken = UserManager.getAuthTokenInfo(app)
            // If no token is saved, the header value becomes null.
            ApiHeaders.COMMON_HEADERS["Authorization"] = lastToken?.finalToken()
        }
    }
}
