package app.net

import android.app.Application
import com.welsalia.base.util.DeviceUtil
import com.welsalia.common.AhzyLib
import com.welsalia.common.IAhzyParamsProvider
import com.welsalia.common.util.CryptoUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's identity (packet, channel, version, device) and [ApiHeaders.COMMON_HEADERS] to
 * each request.
 */
class HeaderInterceptor(private val app: Application) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // This cast requires the Application to implement IAhzyParamsProvider; otherwise every
        // request fails here.
        val provider = app as IAhzyParamsProvider
        val builder = chain.request().newBuilder()
            .header("appId", provider.packetSha)
            .header("channel", AhzyLib.getUmengChannel(app))
            .header("versionCode", provider.versionCode.toString())
            .header("deviceNum", deviceIdEncrypt(DeviceUtil.getDeviceId(app)))
        // Common headers are applied after the fixed ones, and header() replaces a value, so a
        // common header with the same name overrides a fixed one.
        ApiHeaders.COMMON_HEADERS.forEach { (key, value) -> if (value != null) builder.header(key, value) }
        return chain.proceed(builder.build())
    }

    companion object {
        fun deviceIdEncrypt(deviceId: String): String = CryptoUtil.desEncrypt(deviceId)
    }
}
