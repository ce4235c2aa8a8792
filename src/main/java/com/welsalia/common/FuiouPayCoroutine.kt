/*
 * Creates a Fuiou payment order on the server and hands it to the payment plugin's Alipay call. If
 * the first order request fails with HTTP 401 or 424, the code tries to restore the session and
 * requests the order again, at most once. For 401 it clears the stored user info and then either
 * opens the login screen or tries device-number login. For 424 it refreshes the token. Any
 * exception that reaches the outer handler is logged, counted in the failure statistics and
 * reported through callback as false with ERROR_CODE_UNKNOWN.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.FuiouPayOrderResp
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException

/**
 * The callback receives a success flag, an error code and a message. Price goes unchanged into the
 * order request, but the plugin gets it multiplied by 100 and truncated to Long, so 12.5 becomes
 * 1250.
 */
suspend fun fuiouPayCoroutine(
    activity: Activity,
    goodName: String,
    price: Double,
    callback: (Boolean, Int, String?) -> Unit,
    app: Application,
    goodId: Long,
    user: User,
    reducedSwitch: Boolean?,
    extraInfo: Map<String, Any?>?
) {
    try {
        val ahzyApi: AhzyApi = KoinJavaComponent.get(AhzyApi::class.java)

        // Declared locally so that every retry sends exactly the same request: channel, goodId,
        // the user's packetId, price and pay type FUIOU_PAY.
        suspend fun createOrderOnline(): FuiouPayOrderResp {
            return ahzyApi.fuiouPayOrder(
                PayOrderReq(
                    AhzyLib.getUmengChannel(app),
                    null,
                    goodId,
                    user.packetId,
                    price,
                    reducedSwitch = reducedSwitch,
                    payType = "FUIOU_PAY",
                    extraInfo = extraInfo
                )
            )
        }

        // This try/catch is an expression. Its value, from the first call or the one retry,
        // becomes the receiver of apply below. Every failure path throws instead. A retry is not
        // wrapped again, so a second failure goes straight to the outer catch. If mFuiouPayPlugin
        // is null, no payment starts and callback is not invoked.
        try {
            createOrderOnline()
        } catch (err: Throwable) {
            when {
                // 登录失效，清除用户信息后按上次的登录方式处理
                err is HttpException && err.code() == 401 -> {
                    val context: Application = KoinJavaComponent.get(Application::class.java)
                    AhzyLib.clearUserInfo(context)
                    when (AhzyLib.getLastLoginType()) {
                        // For these login types there is no silent re-login: the login screen
                        // opens and the error is rethrown so the caller is told the payment
                        // failed.
                        LoginType.QQ, LoginType.WECHAT, LoginType.HUAWEI, LoginType.PHONE -> {
                            // qq登录登录如果失效，则直接跳到登录页面了
                            WeChatLoginActivity.startNewTask(context)
                            throw err
                        }

                        LoginType.DEVICE_NUM -> {
                            if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                var isSuccess = false
                                // isSuccess is checked as soon as deviceNumLogin returns. The
                                // order is created again only if the callback has already set it
                                // to true by then.
                                AhzyLib.deviceNumLogin { success ->
                                    isSuccess = success
                                }
                                if (isSuccess) {
                                    // 重新创建订单
                                    createOrderOnline()
                                } else {
                                    // 丢给外面的捕获去处理
                                    throw err
                                }
                            } else {
                                // 丢给外面的捕获去处理
                                throw err
                            }
                        }

                        // Same as DEVICE_NUM, except that without device-number support the login
                        // screen is also opened before rethrowing.
                        LoginType.UNKNOWN -> {
                            if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                                var isSuccess = false
                                AhzyLib.deviceNumLogin { success ->
                                    isSuccess = success
                                }
                                if (isSuccess) {
                                    // 重新创建订单
                                    createOrderOnline()
                                } else {
                                    // 丢给外面的捕获去处理
                                    throw err
                                }
                            } else {
                                // 未登录要打开微信登录界面
                                WeChatLoginActivity.startNewTask(context)
                                // 丢给外面的捕获去处理
                                throw err
                            }
                        }
                    }
                }
                // 刷新token后重新创建订单
                err is HttpException && err.code() == 424 -> {
                    val context: Application = KoinJavaComponent.get(Application::class.java)
                    val authTokenInfo = UserManager.getAuthTokenInfo(context)
                    // The retry needs stored token info and a non-null result from refreshToken.
                    // Otherwise the original 424 error is rethrown.
                    if (authTokenInfo != null && AhzyLib.refreshToken(context, authTokenInfo.refresh_token) != null) {
                        createOrderOnline()
                    } else {
                        // 丢给外面的捕获去处理
                        throw err
                    }
                }
                else -> {
                    // 丢给外面的捕获去处理
                    throw err
                }
            }
        }.apply {
            // 调用sdk发起支付
            AhzyLib.mFuiouPayPlugin?.aliPay(
                activity, goodName, goodName, (price * 100).toLong(), this,
                FuiouPayCallback(callback, ahzyApi, this, price, goodId, app)
            )
        }
    } catch (e: Exception) {
        // Only Exception is caught here, so a Throwable that is not an Exception passes to the
        // caller and callback is not invoked.
        Logger.w(e, "alipay error")
        AhzyLib.addFailStatistics("fuiou_alipay", e)
        when (e) {
            is RetrofitException -> {
                // For RetrofitException the message comes from the parsed server response and may
                // be null.
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.commonResponse?.msg)
            }

            else -> {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
            }
        }
    }
}
