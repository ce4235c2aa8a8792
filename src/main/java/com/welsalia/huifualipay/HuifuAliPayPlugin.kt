package com.welsalia.huifualipay

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.welsalia.base.net.convert.TypeToken
import com.welsalia.base.util.AppInstaller
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.common.UserManager
import com.welsalia.common.net.AhzyCommonResponse
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.util.SimpleHttpUtil
import com.welsalia.huifualipay.databinding.HuifuAlipayDialogBinding
import com.rainy.dialog.CommonBindDialog
import com.rainy.dialog.bindDialog
import com.squareup.moshi.Moshi
import app.net.ApiConfig
import app.net.ApiService
import app.net.HeaderInterceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import timber.log.Timber

/**
 * A single shared instance, so the pending callback and dialog fields below are process-wide; a
 * second aliPay call before the first one finishes overwrites mCallback, and the earlier callback
 * is then never invoked here.
 */
object HuifuAliPayPlugin : HuifuAliPayPlugin2 {

    /**
     * Holds the caller's callback from the start of the request until one outcome is reported;
     * each reporting path invokes it and then sets it to null, so a stored callback fires at most
     * once.
     */
    private var mCallback: ((success: Boolean, desc: String, status: String) -> Unit)? = null
    /**
     * Set only when the host is a FragmentActivity; it is cleared by the dialog's buttons or by
     * the launch-failure path.
     */
    private var mPayLoadingDialog: CommonBindDialog<*>? = null

    /**
     * Hosts that are not a FragmentActivity get no dialog, and mPayLoadingDialog keeps its
     * previous value.
     */
    private fun showPayLoadingDialog(activity: Activity) {
        if (activity is FragmentActivity) {
            mPayLoadingDialog = bindDialog(PayDialogBinder)
            mPayLoadingDialog?.show(activity)
        }
    }

    override suspend fun aliPay(
        activity: Activity,
        goodsDesc: String,
        amountYuan: Float,
        outTradeNo: String,
        callback: (success: Boolean, desc: String, status: String) -> Unit
    ) {
        // Without the Alipay app installed, this fails at once through the passed callback, before
        // any network call or stored state.
        if (!AppInstaller.isInstall(activity, "com.eg.android.AlipayGphone")) {
            callback.invoke(false, "请先安装支付宝", "1")
        } else {
            // Stored before the request so the dialog buttons, which run later outside this call,
            // can still report the result.
            mCallback = callback

            // Fetch the Alipay pay code
            val request = SimpleHttpUtil
                .postBody(ApiConfig.API_SCHEMA + "://" + ApiConfig.API_DOMAIN + ":" + ApiConfig.API_PORT + "/pay-centre/app/huifu-pay/alipay-native")
                .addHeader("appId", (activity.application as IAhzyParamsProvider).packetSha)
                .addHeader("channel", AhzyLib.getUmengChannel(activity))
                .addHeader(
                    "versionCode",
                    (activity.application as IAhzyParamsProvider).versionCode.toString()
                )
                .addHeader("deviceNum", HeaderInterceptor.deviceIdEncrypt(DeviceUtil.getDeviceId(activity)))
                .addHeader("Authorization", UserManager.getAuthTokenInfo(activity)?.finalToken()!!)
                .addParam("outTradeNo", outTradeNo)
                .addParam("goodsDesc", goodsDesc)
                .addParam("transAmt", "%.2f".format(amountYuan))

            // Moshi comes from Koin and is used both to serialise the JSON body and to parse the
            // reply.
            val moshi = KoinJavaComponent.get<Moshi>(Moshi::class.java)
            // Any throw inside becomes a failed Result that is handled below instead of escaping
            // aliPay, whether it comes from the network, a non-2xx status, a missing body or JSON
            // parsing.
            val result = runCatching {
                // Send the request with the method and encoding the request describes
                val response = when {
                    // The branches choose by request.method and the body flag: GET sends the
                    // params as query values, a POST without a body sends form fields, and
                    // otherwise the params map is serialised to JSON. For example, an amountYuan
                    // of 12.5 is sent as transAmt "12.50".
                    request.method == SimpleHttpUtil.SimpleRequestMethod.Get ->
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).get(
                            request.url,
                            request.paramsMap.mapValues { it.value.toString() },
                            request.headerMap
                        )
                    !request.body ->
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).postFormData(
                            request.url,
                            request.paramsMap.mapValues { it.value.toString() },
                            request.headerMap
                        )
                    else ->
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).postBody(
                            request.url,
                            moshi.adapter<Map<String, Any>>(object : TypeToken<Map<String, Any>>() {}.type)
                                .toJson(request.paramsMap)
                                .toRequestBody("application/json".toMediaTypeOrNull()),
                            request.headerMap
                        )
                }
                // Code and message are read before the success check so the null-body error can
                // quote them.
                val code = response.code()
                val message = response.message()
                if (!response.isSuccessful) {
                    throw HttpException(response)
                }
                // use closes the body after reading it, also when the null check throws.
                val json = response.body().use { body ->
                    body?.string() ?: throw Throwable("httpCode: $code, httpMessage: $message, response body is null")
                }
                // The !! makes a null parse throw inside runCatching, so it ends in the failure
                // branch.
                moshi.adapter(AhzyCommonResponse::class.java).fromJson(json)!!
            }

            // Only the transport and parse outcome is checked here; the parsed response's data is
            // placed into the alipays URI as the qrcode value.
            if (result.isSuccess) {
                // The dialog is shown before the launch, so it sits behind the Alipay app and is
                // still open when the user comes back.
                showPayLoadingDialog(activity)
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=${result.getOrThrow().data}")
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Timber.e("aliPay invoke fail: ${e.stackTraceToString()}")
                    mPayLoadingDialog?.dismissAllowingStateLoss()
                    mPayLoadingDialog = null
                    mCallback?.invoke(false, "调起支付失败", "1")
                    mCallback = null
                }
            } else {
                // Network, HTTP and parse failures all map to this one message.
                mCallback?.invoke(false, "网络异常，请稍后再试", "1")
                mCallback = null
            }
        }
    }

    // Loading dialog shown while the payment runs in the Alipay app
    private object PayDialogBinder : (CommonBindDialog<HuifuAlipayDialogBinding>) -> Unit {
        /**
         * Back presses and outside touches are disabled, so the dialog closes only through the two
         * buttons set in PayButtonsBinder.
         */
        override fun invoke(bindDialog: CommonBindDialog<HuifuAlipayDialogBinding>) {
            bindDialog.setLayout(R.layout.huifu_alipay_dialog)
            bindDialog.setCanceledOnBackPressed(false)
            bindDialog.setCanceledOnTouchOutside(false)
            bindDialog.setAction(PayButtonsBinder)
        }

        /**
         * Both buttons dismiss the dialog, drop the shared reference and report through the stored
         * callback with status "3", differing only in the description text.
         */
        object PayButtonsBinder : (HuifuAlipayDialogBinding, Dialog?) -> Unit {
            override fun invoke(huifuPayDialogBinding: HuifuAlipayDialogBinding, dialog: Dialog?) {
                huifuPayDialogBinding.setOnClickCancel {
                    dialog?.dismiss()
                    mPayLoadingDialog = null
                    mCallback?.invoke(false, "用户取消支付", "3")
                    mCallback = null
                }
                huifuPayDialogBinding.setOnClickConfirm {
                    dialog?.dismiss()
                    mPayLoadingDialog = null
                    mCallback?.invoke(false, "用户确定支付", "3")
                    mCallback = null
                }
            }
        }
    }
}
