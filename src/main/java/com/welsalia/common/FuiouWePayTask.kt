/*
 * Places a Fuiou WeChat pay order on the server and passes the returned pay data to the WeChat pay
 * plugin. An HTTP 401 clears the user, then either starts WeChatLoginActivity or tries a
 * device-number login and repeats the order. An HTTP 424 refreshes the token and repeats it once.
 * Any other failure, and any exception rethrown from those branches, ends in wePayError, which
 * reports false to the callback.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException

class FuiouWePayTask(
    private val activity: Activity,
    private val goodName: String,
    private val price: Double,
    private val callback: (Boolean, Int, String?) -> Unit,
    private val app: Application,
    private val goodId: Long,
    private val user: User,
    private val reducedSwitch: Boolean?,
    private val extraInfo: Map<String, Any?>
) {
    suspend fun execute() {
        try {
            val api = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)
            // Whatever the getOrElse block returns becomes payData, so a successful retry
            // continues as if the first order had worked.
            val payData = runCatching {
                api.fuiouPayOrder(buildPayOrderReq())
            }.getOrElse { e ->
                if (e is HttpException && e.code() == 401) {
                    // Unauthorized: clear the user and log in again according to the last login type
                    val app = KoinJavaComponent.get<Application>(Application::class.java)
                    AhzyLib.clearUserInfo(app)
                    when (AhzyLib.getLastLoginType()) {
                        LoginType.WECHAT, LoginType.QQ, LoginType.HUAWEI, LoginType.PHONE -> {
                            WeChatLoginActivity.startNewTask(app);throw e
                        }
                        LoginType.DEVICE_NUM -> {
                            // When device-number login is not supported, the order fails with the
                            // 401 and no login screen is opened.
                            if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) throw e
                            var isSuccess = false
                            // The flag takes the login's result; a failed login leaves the order
                            // failing with the original 401.
                            AhzyLib.deviceNumLogin { isSuccess = it }
                            if (!isSuccess) throw e
                            api.fuiouPayOrder(buildPayOrderReq())
                        }
                        LoginType.UNKNOWN -> {
                            // With no known last login type, WeChat login is the fallback when
                            // device-number login is unsupported.
                            if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                WeChatLoginActivity.startNewTask(app);throw e
                            }
                            var isSuccess = false
                            AhzyLib.deviceNumLogin { isSuccess = it }
                            if (!isSuccess) throw e
                            api.fuiouPayOrder(buildPayOrderReq())
                        }
                    }
                } else if (e is HttpException && e.code() == 424) {
                    // Token expired: refresh it and retry the order
                    val app = KoinJavaComponent.get<Application>(Application::class.java)
                    // A missing stored token or a null refresh result rethrows the original 424,
                    // so the callback sees that error.
                    val authToken = UserManager.getAuthTokenInfo(app) ?: throw e
                    AhzyLib.refreshToken(app, authToken.refresh_token) ?: throw e
                    api.fuiouPayOrder(buildPayOrderReq()) ?: throw e
                } else throw e
            }
            // The amount goes in cents, truncated by toLong: 12.5 becomes 1250. When no plugin is
            // set, the call is skipped and the callback is not invoked here.
            AhzyLib.mFuiouWePayPlugin?.wechatPay(
                activity,
                goodName,
                goodName,
                (price * 100).toLong(),
                payData,
                WePayCallback(callback, api, payData, price, goodId, app)
            )
        } catch (e: Exception) {
            // Covers the Koin lookup, the rethrown HTTP errors and the plugin call alike.
            wePayError(e, callback)
        }
    }

    /**
     * The request is built fresh from the constructor values on each attempt, so every retry sends
     * the same order with the fixed "FUIOU_PAY_WECHAT" type.
     */
    private fun buildPayOrderReq() = PayOrderReq(
        AhzyLib.getUmengChannel(app),
        null,
        goodId,
        user.packetId,
        price,
        null,
        null,
        null,
        reducedSwitch,
        "FUIOU_PAY_WECHAT",
        extraInfo
    )

    private fun wePayError(e: Exception, callback: (Boolean, Int, String?) -> Unit) {
        Logger.w(e, "wepay error")
        AhzyLib.addFailStatistics("fuiou_wepay", e)

        // For a RetrofitException the message comes from the server response and may be null.
        if (e is RetrofitException) {
            callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.commonResponse?.msg)
        } else {
            callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }
    }
}
