/*
 * Runs one Alipay purchase as a suspend flow. run places an order through the AhzyApi taken from
 * Koin. On an HTTP 401 or 424 it hands off to recoverOrder, which may log in again or refresh the
 * token and then place the same order once more. The trade number is then read from the order
 * body, the payment runs on the IO dispatcher, and after a short wait the server is asked whether
 * that trade was paid. Exceptions thrown in run are caught and reported as a failed callback with
 * ERROR_CODE_UNKNOWN.
 */
package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.AlipayOrderResp
import com.welsalia.common.data.bean.LoginType
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.data.bean.User
import com.welsalia.common.module.wechatlogin.WeChatLoginActivity
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber as Logger
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import java.util.regex.Pattern

internal class AlipayPayCoroutine(
    val user: User,
    val price: Double,
    val goodId: Long,
    val app: Application,
    val callback: (isSucceed: Boolean, errorCode: Int?, errorMsg: String?) -> Unit,
    val reducedSwitch: Boolean?,
    val extraInfo: Map<String, Any?>?,
    val activity: Activity,
) {

    suspend fun run() {

        try {
            val ahzyApi: AhzyApi = KoinJavaComponent.get(AhzyApi::class.java)
            var alipayOrderResp: AlipayOrderResp? = null
            // Only the first order attempt is wrapped here. Any other HTTP code or exception type
            // is rethrown from onFailure, as is any failure inside recoverOrder, so these reach
            // the outer catch.
            runCatching {
                alipayOrderResp = placeOrder(ahzyApi)
            }.onFailure { e ->
                alipayOrderResp = when (e) {
                    is HttpException -> {
                        when (e.code()) {
                            401, 424 -> {
                                recoverOrder(ahzyApi, e)
                            }
                            else -> {
                                throw e
                            }
                        }
                    }
                    else -> {
                        throw e
                    }
                }
            }

            // This is non-null here because it was set by placeOrder or recoverOrder, or an
            // exception has already left the block.
            val respBody = alipayOrderResp!!.body

            // The lazy group stops at the nearest following closing marker, so only the text right
            // after out_trade_no is captured. If there is no match, the purchase fails through the
            // outer catch.
            val matcher =
                Pattern.compile("out_trade_no%22%3A%22(.*?)%22%2C%22").matcher(respBody)
            if (!matcher.find()) {
                throw Throwable("out_trade_no not find")
            }

            val outTradeNo = matcher.group(1)

            val alipayResult = withContext(Dispatchers.IO) {
                payWithAlipay(activity, alipayOrderResp!!)
            }
            // alipayResult.second carries an optional error code and message, which are passed to
            // the callback unchanged.
            if (!alipayResult.first) {
                val alipayResponse = alipayResult.second
                AhzyLib.addFailStatistics("alipay", Throwable(alipayResponse?.second))
                callback.invoke(false, alipayResponse?.first, alipayResponse?.second)
                return
            }

            delay(500)
            // A false status is reported with ERROR_CODE_UNKNOWN and no message, even though the
            // payment step itself reported success.
            if (!ahzyApi.queryAlipayOrderStatus(
                    user.packetId.toString(),
                    outTradeNo
                )
            ) {
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, null)
                return
            }

            // The value is truncated, not rounded. For example, 0.57 * 100 is 56.99999999999999 as
            // a Double, so 56 is uploaded.
            val originPrice = (price * 100).toInt()
            AhzyLib.storeAdvertisingUserPayUpload(originPrice)
            AhzyLib.gravityEngineUserPay(
                originPrice,
                outTradeNo,
                goodId.toString(),
                "支付宝"
            )
            AhzyLib.queryUserInfo(app)
            callback.invoke(true, null, null)

        } catch (e: Exception) {
            Logger.w(e, "alipay error")
            AhzyLib.addFailStatistics("alipay", e)
            // For a RetrofitException, the message comes from its commonResponse and may be null.
            // Other exceptions pass their own message.
            if (e is RetrofitException) {
                callback.invoke(
                    false,
                    AhzyLib.ERROR_CODE_UNKNOWN,
                    e.commonResponse?.msg
                )
            } else
                callback.invoke(false, AhzyLib.ERROR_CODE_UNKNOWN, e.message)
        }
    }

    private suspend fun placeOrder(ahzyApi: AhzyApi): AlipayOrderResp {
        // Every retry after recovery calls this again, so it resends a request built from the same
        // constructor fields.
        val payOrderReq = PayOrderReq(
            AhzyLib.getUmengChannel(app),
            null,
            goodId = goodId,
            packetId = user.packetId,
            price = price,
            reduced_switch = reducedSwitch,
            extra = extraInfo
        )
        return ahzyApi.alipayOrder(payOrderReq)
    }

    // 424: refresh the token and retry; 401: log in again according to the last login type
    private suspend fun recoverOrder(ahzyApi: AhzyApi, e: HttpException): AlipayOrderResp {
        val appContext: Application = KoinJavaComponent.get(Application::class.java)
        // The 424 path retries only when stored token info exists and refreshToken returns
        // non-null. Otherwise the original HttpException is rethrown.
        if (e.code() == 424) {
            val authTokenInfo = UserManager.getAuthTokenInfo(appContext)
            if (authTokenInfo != null) {
                AhzyLib.refreshToken(appContext, authTokenInfo.refresh_token) ?: throw e
                return placeOrder(ahzyApi)
            }
            throw e
        } else {
            // User info is cleared before the branch, so it stays cleared on every 401 outcome,
            // including failures.
            AhzyLib.clearUserInfo(appContext)
            return when (AhzyLib.getLastLoginType()) {
                LoginType.QQ, LoginType.HUAWEI, LoginType.WECHAT,
                LoginType.PHONE -> {
                    // For these four account types, the login screen is opened in a new task, and
                    // this purchase still fails with the original error.
                    WeChatLoginActivity.startNewTask(appContext)
                    throw e
                }

                LoginType.DEVICE_NUM -> {
                    deviceNumOrder(ahzyApi, e)
                }

                LoginType.UNKNOWN -> {
                    // This branch mirrors deviceNumOrder: it falls back to the login screen only
                    // when device-number login is not supported.
                    if (AhzyLib.ahzyConfig.supportDeviceNumLogin) {
                        var loginSuccess = false
                        AhzyLib.deviceNumLogin { loginSuccess = it }
                        if (!loginSuccess) {
                            throw e
                        }
                        placeOrder(ahzyApi)
                    } else {
                        WeChatLoginActivity.startNewTask(appContext)
                        throw e
                    }
                }
            }
        }
    }

    private suspend fun deviceNumOrder(ahzyApi: AhzyApi, e: HttpException): AlipayOrderResp {
        if (!AhzyLib.ahzyConfig.supportDeviceNumLogin) {
            throw e
        }
        var loginSuccess = false
        // loginSuccess is read right after deviceNumLogin returns, so a retry happens only if the
        // callback has already reported true by then.
        AhzyLib.deviceNumLogin { loginSuccess = it }
        if (!loginSuccess) {
            throw e
        }
        return placeOrder(ahzyApi)
    }

}
