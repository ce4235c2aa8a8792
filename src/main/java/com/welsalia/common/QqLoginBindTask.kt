/*
 * Binds a QQ account to the signed-in user through the backend and reports the outcome through a
 * four-argument callback. invoke runs bind once. On an HTTP 401 it clears the stored user and then
 * either opens the WeChat login screen and fails, or binds again after a successful device-number
 * login. On a 424 it refreshes the token and retries once. A response with status 0 updates the
 * stored user, while any other status is reported as an already-used account; a caught exception
 * becomes an unknown-error callback.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.BindAccountReq
import com.welsalia.common.data.bean.BindAccountResp
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.QqLoginInfoBean
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.util.CryptoUtil
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException

class QqLoginBindTask(
    private val activity: Activity,
    private val callback: (success: Boolean, userInfo: User?, code: Int?, error: String?) -> Unit,
    private val ahzyApi: AhzyApi,
    private val qqLoginInfoBean: QqLoginInfoBean,
) {

    suspend operator fun invoke() {
        try {
            // runCatching keeps the first failure as t, so a recovery that fails can rethrow the
            // original error to the outer catch.
            val result = kotlin.runCatching {
                bind()
            }

            var response = result.getOrNull()
            val t = result.exceptionOrNull()
            if (t != null) {
                if (t is HttpException && t.code() == 401) {
                    // token失效,或丢失
                    val context = KoinJavaComponent.get<Application>(Application::class.java)
                    AhzyLib.clearUserInfo(context)
                    // QQ, HUAWEI, WECHAT and PHONE never retry: they open the login screen as a
                    // new task and fail.
                    when (AhzyLib.getLastLoginType()) {
                        LoginType.QQ, LoginType.HUAWEI, LoginType.WECHAT, LoginType.PHONE -> {
                            // 认证错误，使用最近的登录方式 登录
                            WeChatLoginActivity.startNewTask(
                                context
                            )
                            throw t
                        }
                        // DEVICE_NUM retries only when the config allows device-number login and
                        // that login sets the flag to true.
                        LoginType.DEVICE_NUM -> {
                            if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) throw t
                            var loginSuccess =
                                false
                            // The flag takes the login's result; a failed login rethrows the
                            // original error.
                            AhzyLib.deviceNumLogin(
                                callback = { success, userInfo, code, error ->
                                    loginSuccess = success
                                },
                            )
                            if (!loginSuccess) throw t
                            // 重新绑定QQ
                            response = bind()
                        }
                        // UNKNOWN works like DEVICE_NUM, except that when device-number login is
                        // off it also opens the login screen before failing.
                        LoginType.UNKNOWN -> {
                            if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                // 不支持设备号登录，直接拉起登录窗口
                                WeChatLoginActivity.startNewTask(
                                    context
                                )
                                throw t
                            }
                            var loginSuccess =
                                false
                            AhzyLib.deviceNumLogin(
                                callback = { success, userInfo, code, error ->
                                    loginSuccess = success
                                },
                            )
                            if (!loginSuccess) throw t
                            // 重新绑定QQ
                            response = bind()

                        }
                    }
                } else if (t is HttpException && t.code() == 424) {
                    // refresh token
                    val context = KoinJavaComponent.get<Application>(Application::class.java)
                    // If there is no stored token info or the refresh returns null, response stays
                    // null and the check below rethrows t.
                    val authTokenInfo = UserManager.getAuthTokenInfo(context)
                    if (authTokenInfo != null) {
                        val refreshedToken =
                            AhzyLib.refreshToken(context, authTokenInfo.refresh_token)
                        if (refreshedToken != null) {
                            response = bind()
                        }
                    }

                } else {
                    // 其他异常
                    throw t
                }

                // This is reached only after a recovery branch that did not throw; a retried bind
                // that throws goes straight to the catch.
                if (response == null) {
                    // 重试失败，返回原始错误
                    throw t
                }
            }
            // The !! holds because either the first bind returned a value or a retry assigned one.
            // Status 0 is the only success value.
            if (response!!.status == 0) {
                // QQ绑定成功
                val userInfo = AhzyLib.getUserInfo(activity)!!
                // A missing QQ nickname or avatar replaces the stored value with an empty string
                // before the user is saved.
                userInfo.nickName = qqLoginInfoBean.nickname ?: ""
                userInfo.avatarUrl = qqLoginInfoBean.figureurl_qq ?: ""
                userInfo.loginType.postValue("QQ")
                UserManager.setUser(activity, userInfo)
                callback.invoke(true, userInfo, null, null)
            } else {
                // 该QQ账号已被使用
                callback.invoke(false, null, AhzyLib.ERROR_CODE_ACCOUNT_USED, "该QQ账号已被使用")
            }
        } catch (e: Exception) {
            // 未知错误
            Logger.w(e, "login fail")
            AhzyLib.addFailStatistics("qq_login", e)
            callback.invoke(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }
    }

    /**
     * A null openid makes !! throw; runCatching in invoke captures that error, and the final else
     * branch rethrows it.
     */
    private suspend fun bind(): BindAccountResp {
        val openid = qqLoginInfoBean.openid!!
        val nickname = qqLoginInfoBean.nickname ?: ""
        val figureurl = qqLoginInfoBean.figureurl_qq ?: ""
        val context = KoinJavaComponent.get<Application>(Application::class.java)
        // If the Koin Application does not implement IAhzyParamsProvider, this cast throws, and
        // invoke handles it like any other bind failure.
        val ahzyParamsProvider = context as IAhzyParamsProvider
        val appId = qqLoginInfoBean.appId
        val packetSha =
            CryptoUtil.desEncrypt(ahzyParamsProvider.packetSha)
        return ahzyApi.bindOtherAccount(
            bindAccountReq = BindAccountReq(
                openid,
                "QQ",
                nickname,
                figureurl,
                packetSha,
                qqLoginInfoBean.access_token,
                appId
            )
        )
    }
}
