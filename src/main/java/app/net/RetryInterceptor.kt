/*
 * Sends each request and re-sends it while it throws or returns a non-2xx status, up to retryCount
 * attempts in total. Failures are logged through Timber and swallowed until the loop ends.
 */
package app.net

import timber.log.Timber as Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 网络连接失败重试拦截器
 *
 * @param retryCount 重试次数
 */
class RetryInterceptor(private var retryCount: Int = 0) : Interceptor {
    companion object {
        const val RETRY_COUNT = "RETRY_COUNT"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var retryNum = 0

        val result = runCatching {
            chain.proceed(request)
        }
        result.exceptionOrNull()?.let {
            Logger.e(it)
        }
        var response = result.getOrNull()
        // The header sets the starting count. With retryCount 3 and a header of "1", at most 2
        // more attempts run. A non-numeric value makes toInt throw.
        request.header(RETRY_COUNT)?.let {
            // 读取请求头中保存的重试次数
            retryNum = it.toInt()
        }
        // A response that is still unsuccessful after the last attempt is returned as is. Only the
        // case where every attempt threw reaches the IOException.
        while (response?.isSuccessful != true && retryNum < retryCount) {
            retryNum++
            // 先关闭之前的response
            response?.close()

            // 网络不好忽略异常，然后重试
            val result = runCatching {
                chain.proceed(request)
            }
            result.exceptionOrNull()?.let {
                Logger.e(it)
            }
            response = result.getOrNull()
        }

        if (response == null) {
            throw IOException("All retry failed")
        }
        return response
    }
}
