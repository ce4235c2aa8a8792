/*
 * Binds a WeChat account, keyed by the token's openid, to the current user and reports the result
 * through the four-argument callback. run sends failures from bindWechat to recover, which either
 * returns a retried bind response or rethrows. Anything rethrown reaches run's catch, which logs
 * it, records a statistic and reports ERROR_CODE_UNKNOWN. A status of 0 counts as success, and any
 * other status is reported as an account already in use.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.BindAccountReq
import com.welsalia.common.data.bean.BindAccountResp
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.WxTokenBean
import com.welsalia.common.data.bean.WxUserInfoBean
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.util.CryptoUtil
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import timber.log.Timber

class WechatLoginFlow(
    private val app: Application,
    private val callback: (Boolean, User?, Int?, String?) -> Unit,
    private val ahzyApi: AhzyApi,
    private val wxTokenBean: WxTokenBean,
    private val wxUserInfoBean: WxUserInfoBean
) {

    suspend fun run() {
        try {
            // A retry that succeeds inside recover becomes r and goes through the same status
            // check as a first-try success.
            val r: BindAccountResp = runCatching {
                bindWechat()
            }.getOrElse { e ->
                recover(e)   // 只能在这里返回或抛出
            }

            if (r.status == 0) {
                // The stored user gets the WeChat nickname and avatar (null becomes an empty
                // string), is marked as a WECHAT login and is saved before the callback receives
                // it.
                callback(true, AhzyLib.getUserInfo(app)!!.apply {
                    nickName = wxUserInfoBean.nickname ?: ""
                    avatarUrl = wxUserInfoBean.headimgurl ?: ""
                    loginType.postValue(LoginType.WECHAT.name)
                    UserManager.setUser(app, this)
                }, null, null)
            } else {
                callback(false, null, AhzyLib.ERROR_CODE_ACCOUNT_USED, "该微信账号已被使用")
            }
        } catch (e: Exception) {
            Timber.w(e, "login fail")
            AhzyLib.addFailStatistics("wechat_login", e)
            callback(false, null, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }
    }

    private suspend fun bindWechat(): BindAccountResp {
        // The Application from Koin must implement IAhzyParamsProvider or this cast throws, and
        // its packetSha goes through CryptoUtil.desEncrypt before sending.
        val body = BindAccountReq(
            id = wxTokenBean.openid,
            type = LoginType.WECHAT.name,
            nickName = wxUserInfoBean.nickname ?: "",
            avatarUrl = wxUserInfoBean.headimgurl ?: "",
            packetSha = CryptoUtil.desEncrypt(
                (KoinJavaComponent.get<Any>(Application::class.java) as IAhzyParamsProvider).packetSha
            ),
            accessToken = wxTokenBean.access_token
        )
        return ahzyApi.bindOtherAccount(body)
    }

    private suspend fun recover(e: Throwable): BindAccountResp {
        when {
            // On 401 the local user info is cleared first. After QQ, HUAWEI, WECHAT or PHONE
            // logins, the WeChat login screen opens in a new task and the original error
            // propagates.
            e is HttpException && e.code() == 401 -> {
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                AhzyLib.clearUserInfo(application)
                val lastLoginMethod = AhzyLib.getLastLoginType()
                when (lastLoginMethod) {
                    LoginType.QQ, LoginType.HUAWEI, LoginType.WECHAT, LoginType.PHONE -> {
                        WeChatLoginActivity.startNewTask(application)
                        throw e
                    }
                    LoginType.DEVICE_NUM -> {
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) throw e
                        val done = Ref.BooleanRef()
                        // The bind is retried only if done.element is already true when checked
                        // right after deviceNumLogin returns.
                        AhzyLib.deviceNumLogin { isSuccess, _, _, _ -> done.element = isSuccess }
                        if (!done.element) throw e
                        return bindWechat()
                    }
                    // This case differs from DEVICE_NUM only in also opening the login screen when
                    // device-number login is unsupported.
                    LoginType.UNKNOWN -> {
                        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            WeChatLoginActivity.startNewTask(application)
                            throw e
                        }
                        val done = Ref.BooleanRef()
                        AhzyLib.deviceNumLogin { isSuccess, _, _, _ -> done.element = isSuccess }
                        if (!done.element) throw e
                        return bindWechat()
                    }
                }
            }
            e is HttpException && e.code() == 424 -> {
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                // On 424 the saved refresh token renews the auth token and the bind is retried
                // once. Missing token info or a null refresh result rethrows the original error.
                val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: throw e
                AhzyLib.refreshToken(application, authTokenInfo.refresh_token) ?: throw e
                return bindWechat()
            }
            else -> throw e
        }
    }
}
