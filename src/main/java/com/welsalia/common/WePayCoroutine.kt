/*
 * Places a WeChat pay order through AhzyApi and hands the signed result to the registered WeChat
 * pay plugin. The request is built from the channel, goods id, user packet id and price. If the
 * order call fails with HTTP 401 or 424, the code tries to restore the session and sends the same
 * request once more; any other error propagates. Any exception reaching the outer catch is
 * recorded as a failure statistic and reported through the callback, preferring the server's
 * message from a RetrofitException. When payment starts, the callback is handed to
 * WePayCallbackListener together with the API, order data, price, trade number, goods id and app.
 */
package com.welsalia.common

import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.data.bean.WxPayBean
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import timber.log.Timber

suspend fun WePayCoroutine(
    app: Application,
    goodId: Long,
    user: User,
    price: Double,
    reducedSwitch: Boolean?,
    extraInfo: Map<String, Any?>?,
    callback: (success: Boolean, errorCode: Int, errorMsg: String?) -> Unit
) {
    try {
        val ahzyApi = KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java)

        val req = PayOrderReq(
            AhzyLib.getUmengChannel(app),
            null,
            goodId,
            user.packetId,
            price,
            reducedSwitch = reducedSwitch,
            extra = extraInfo
        )

        // Only the first order call is wrapped by runCatching, so a failing retry inside
        // getOrElse, like every rethrown error, goes straight to the outer catch.
        val orderResp = runCatching { ahzyApi.weChatOrder(req) }.getOrElse { e ->
            if (e is HttpException && e.code() == 401) {
                // 401: clear the user and log in again by the last login type
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                AhzyLib.clearUserInfo(application)

                when (AhzyLib.getLastLoginType()) {
                    // These login types open the login screen as a new task and still fail this
                    // payment by rethrowing.
                    LoginType.QQ, LoginType.HUAWEI, LoginType.WECHAT, LoginType.PHONE -> {
                        WeChatLoginActivity.startNewTask(application)
                        throw e
                    }

                    LoginType.DEVICE_NUM -> {
                        if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            var isSuccess = false
                            // The order is retried only if the device-number login succeeded;
                            // otherwise the 401 is rethrown.
                            AhzyLib.deviceNumLogin { isSuccess = it }
                            // isSuccess is read right after deviceNumLogin returns, so the order
                            // is retried only if the callback has already run by then.
                            if (isSuccess) {
                                // 设备重新获取token成功，执行下单
                                ahzyApi.weChatOrder(req)
                            } else {
                                throw e
                            }
                        } else {
                            throw e
                        }
                    }

                    LoginType.UNKNOWN -> {
                        // Unlike DEVICE_NUM, an unknown login type without device-number support
                        // also opens the login screen before failing.
                        if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                            var isSuccess = false
                            AhzyLib.deviceNumLogin { isSuccess = it }
                            if (isSuccess) {
                                // 设备重新获取token成功，执行下单
                                ahzyApi.weChatOrder(req)
                            } else {
                                throw e
                            }
                        } else {
                            // 支持的登陆方式中不包含设备登陆
                            WeChatLoginActivity.startNewTask(application)
                            throw e
                        }
                    }
                }
            } else if (e is HttpException && e.code() == 424) {
                // 424: refresh the token and retry the order
                val application = KoinJavaComponent.get<Application>(Application::class.java)
                // Without stored token info there is no refresh token to use, so the 424 is
                // rethrown.
                val authTokenInfo = UserManager.getAuthTokenInfo(application) ?: throw e

                val ahzyAuthTokenInfo = AhzyLib.refreshToken(application, authTokenInfo.refresh_token)
                // A null result from refreshToken means no new token, so the order is not retried.
                if (ahzyAuthTokenInfo != null) {
                    ahzyApi.weChatOrder(req)
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }

        val weOrderResp = orderResp.signMap
        val outTradeNo = orderResp.outTradeNo

        // The plugin is checked only after the order exists; without one, the callback gets
        // ERROR_CODE_UNREGISTER instead of a payment.
        val wePayPlugin = AhzyLib.mWeChatLoginPayPlugin
        if (wePayPlugin != null) {
            val weChatPayBean = WxPayBean(
                appid = weOrderResp.appid,
                partnerid = weOrderResp.partnerid,
                prepayid = weOrderResp.prepayid,
                nonceStr = weOrderResp.nonceStr,
                timeStamp = weOrderResp.timeStamp,
                `package` = weOrderResp.`package`,
                sign = weOrderResp.sign,
            )
            wePayPlugin.wePay(
                weChatPayBean,
                WePayCallbackListener(callback, ahzyApi, weOrderResp, price, outTradeNo, goodId, app)
            )
        } else {
            callback.invoke(false, AhzyLib.ERROR_CODE_UNREGISTER, "please register wechat plugin first!!!")
        }
    } catch (e: Exception) {
        Timber.w(e, "wepay error")
        AhzyLib.addFailStatistics("wepay", e)
        // Only a RetrofitException with a non-null server msg reports that msg; every other case
        // falls back to e.message, which may be null.
        if (e is RetrofitException) {
            val commonResponse = e.commonResponse
            if (commonResponse != null) {
                val msg = commonResponse.msg
                if (msg != null) {
                    callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, msg)
                    return
                }
            }
        }
        callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
    }
}
