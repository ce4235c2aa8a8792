/*
 * Binds the current account to the third-party login in qqLoginInfoBean by sending a "HUAWEI" bind
 * request through ahzyApi.bindOtherAccount. bind makes one request and, if it throws, hands the
 * exception to recover. For HTTP 401 and 424, recover may re-authenticate and retry the request
 * once. On success, the stored user takes the third-party nickname and avatar. The caller learns
 * the result only through callback, as success with the user, or failure with an AhzyLib error
 * code and message.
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
import com.welsalia.common.util.CryptoUtil
import org.koin.java.KoinJavaComponent.get
import retrofit2.HttpException
import timber.log.Timber

/**
 * QQ / 华为绑定逻辑。
 */
class QqLoginBindAction(
    private val activity: Activity,
    private val callback: (Boolean, User?, Int?, String?) -> Unit,
    private val ahzyApi: AhzyApi,
    private val qqLoginInfoBean: QqLoginInfoBean,
) {
    suspend fun bind() {
        try {
            // runCatching catches any Throwable from the first request so that recover can choose
            // a retry. Anything recover throws goes to the outer catch.
            val bindAccountRespResult = kotlin.runCatching {
                bindHuawei()
            }
            val bindAccountResp = if (bindAccountRespResult.isSuccess) {
                bindAccountRespResult.getOrThrow()
            } else {
                // 错误处理
                recover(bindAccountRespResult.exceptionOrNull()!!)
            }
            // 返回0表示绑定成功
            val isBound = bindAccountResp.status == 0

            // A status of 0 means bound. Any other status is reported as ERROR_CODE_ACCOUNT_USED.
            if (isBound) {
                // The non-null assertion means a missing user info throws here, and the outer
                // catch reports it as ERROR_CODE_UNKNOWN.
                val userInfo = AhzyLib.getUserInfo(activity)!!.apply {
                    // 这里会修改userInfo的loginType的值
                    nickName = qqLoginInfoBean.nickname ?: ""
                    avatarUrl = qqLoginInfoBean.figureurl_qq ?: ""
                    loginType.postValue("HUAWEI")
                }

                UserManager.setUser(activity, userInfo)

                callback(true, userInfo, null, null)
            } else {
                callback(false, null, AhzyLib.ERROR_CODE_ACCOUNT_USED, "该华为账号已被使用")
            }
        } catch (e: Exception) {
            // Every failure is logged, counted under "qq_login" and reported with the exception's
            // message.
            Timber.w(e, "login fail")
            AhzyLib.addFailStatistics("qq_login", e)
            callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }
    }

    /**
     * Either returns the result of one more bindHuawei call or rethrows the original exception. A
     * non-HTTP exception gives a null code and falls to the else branch.
     */
    private suspend fun recover(e: Throwable): BindAccountResp {
        val httpException = if (e is HttpException) e else null
        when (httpException?.code()) {
            401 -> {
                val application: Application = get(Application::class.java)
                AhzyLib.clearUserInfo(application)
                // The last login type picks the recovery. For HUAWEI, WECHAT, QQ and PHONE, the
                // WeChat login screen opens in a new task and the bind fails.
                when (AhzyLib.getLastLoginType()) {
                    LoginType.HUAWEI, LoginType.WECHAT, LoginType.QQ, LoginType.PHONE -> {
                        WeChatLoginActivity.startNewTask(application)
                        throw e
                    }

                    // Device-number users log in as guests again when the config allows it, and
                    // the bind is retried once.
                    LoginType.DEVICE_NUM -> {
                        if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            var loginSuccess = false
                            // The flag is read right after this call returns, so the retry relies
                            // on the callback having run by then; otherwise loginSuccess stays false
                            // and the error is rethrown.
                            AhzyLib.deviceNumLogin({ login, _, _ ->
                                loginSuccess = login
                            })
                            if (loginSuccess) {
                                // 游客登录成功后重新绑定
                                return bindHuawei()
                            }
                        }
                        throw e
                    }

                    // For UNKNOWN, the branch tries the same guest retry when it is supported and
                    // otherwise opens WeChat login. If no retry happens, the exception is
                    // rethrown.
                    LoginType.UNKNOWN -> {
                        if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            var loginSuccess = false
                            AhzyLib.deviceNumLogin({ login, _, _ ->
                                loginSuccess = login
                            })
                            if (loginSuccess) {
                                // 游客登录成功后重新绑定
                                return bindHuawei()
                            }
                        } else {
                            WeChatLoginActivity.startNewTask(application)
                        }
                        throw e
                    }
                }
            }

            424 -> {
                // token过期
                val application: Application = get(Application::class.java)
                // The branch needs stored token info and a non-null refresh result. If either is
                // missing, the original error is rethrown.
                val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: throw e

                // 第一步：刷新token
                AhzyLib.refreshToken(application, authTokenInfo.refresh_token)
                    ?: throw e

                // This retry is not wrapped, so a second failure goes straight to bind's catch.
                return bindHuawei()
            }

            else -> throw e
        }
    }

    private suspend fun bindHuawei(): BindAccountResp {
        val bindAccountReq = with(qqLoginInfoBean) {
            // openid must be non-null, and the Application must implement IAhzyParamsProvider.
            // Otherwise the assertion or the cast throws.
            BindAccountReq(
                openid = openid!!,
                loginType = "HUAWEI",
                nickName = nickname ?: "",
                avatarUrl = figureurl_qq ?: "",
                packetsha = CryptoUtil.desEncrypt((get(Application::class.java) as IAhzyParamsProvider).getPacketSha()),
                accessToken = access_token,
                appId = appId
            )
        }
        return ahzyApi.bindOtherAccount(bindAccountReq)
    }
}
