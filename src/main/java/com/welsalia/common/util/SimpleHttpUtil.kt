/*
 * Builds one-off HTTP calls with a fluent builder. get, postBody and postFormData choose the
 * method and the body encoding. addHeader and addParam fill two maps, and the suspending request()
 * sends them through the ApiService and Moshi taken from Koin. request() parses a successful body
 * into T and returns every outcome as a Result, so callers check success instead of catching
 * exceptions.
 */
package com.welsalia.common.util

import app.net.ApiService
import com.welsalia.base.net.convert.TypeToken
import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.koin.java.KoinJavaComponent
import retrofit2.HttpException
import retrofit2.Response

/**
 * 简单的网络请求
 *
 * 使用内部提供是 retrofit 进行调用 ApiService
 * 调用依旧是挂起，所以需要在协程作用域内部调用，参见[androidx.lifecycle.coroutineScope.launch{}]
 * 使用方法
 *
 *      SimpleHttpUtil.get(url = url)
 *          .addHeader(key = key, value = value)
 *          .also {
 *              it.addParam(key = key, value = value)
 *          }.request<Response>()
 * */
object SimpleHttpUtil {

    fun get(url: String): SimpleRequest {
        return SimpleRequest(url, SimpleRequestMethod.Get)
    }

    fun postBody(url: String): SimpleRequest {
        return SimpleRequest(url, SimpleRequestMethod.Post, true)
    }

    fun postFormData(url: String): SimpleRequest {
        return SimpleRequest(url, SimpleRequestMethod.Post, false)
    }

    /**
     * body only matters for Post: true sends paramsMap as a JSON body, and false sends it as form
     * fields.
     */
    class SimpleRequest(val url: String, val method: SimpleRequestMethod, val body: Boolean = false) {
        /**
         * Both maps are keyed by name, so adding the same key again overwrites the earlier value.
         */
        var headerMap = mutableMapOf<String, String>()
        var paramsMap = mutableMapOf<String, Any>()

        fun addHeader(key: String, value: String): SimpleRequest {
            headerMap[key] = value
            return this
        }

        fun addParam(key: String, value: Any): SimpleRequest {
            paramsMap[key] = value
            return this
        }

        /**
         * The function is inline and reified so that T::class.java is known at the call site.
         * Because it is public and inline, it can only use public members, so url, method, body
         * and the maps must stay public.
         */
        suspend inline fun <reified T> request(): Result<T> {
            val moshi = KoinJavaComponent.get<Moshi>(Moshi::class.java)
            return try {
                val response: Response<ResponseBody> = when {
                    method == SimpleRequestMethod.Get -> {
                        // Values are sent as strings, so an Int 3 becomes "3", and any other
                        // object becomes whatever its toString returns.
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).get(url = url, map = paramsMap.mapValues { it.value.toString() }, headers = headerMap)
                    }
                    !body -> {
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).postFormData(url, paramsMap.mapValues { it.value.toString() }, headerMap)
                    }
                    else -> {
                        // Unlike the Get and form branches, values are not turned into strings
                        // here, so Moshi writes each one by its runtime type.
                        val json = moshi.adapter<Map<String, Any>>(object : TypeToken<Map<String, Any>>() {}.type).toJson(paramsMap)
                        val jsonRequestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
                        KoinJavaComponent.get<ApiService>(ApiService::class.java).postBody(url, jsonRequestBody, headerMap)
                    }
                }
                val httpCode = response.code()
                val httpMessage = response.message()
                if (response.isSuccessful) {
                    // use closes the body after reading it. A missing body gives a failure that
                    // carries the HTTP code and message.
                    response.body()?.use { body ->
                        val jsonAdapter = moshi.adapter(T::class.java)
                        val jsonStr = body.string()
                        val json = jsonAdapter.fromJson(jsonStr)
                        // fromJson returns null for a JSON null literal, and the !! then throws,
                        // which the catch below turns into a failure.
                        Result.success(json!!)
                    } ?: Result.failure(Throwable("httpCode: $httpCode, httpMessage: $httpMessage, response body is null"))
                } else {
                    // Non-2xx responses become an HttpException that still holds the response.
                    Result.failure(HttpException(response))
                }
            } catch (e: Throwable) {
                // Network, encoding and parsing errors all come back here as a failure instead of
                // propagating.
                Result.failure(e)
            }
        }

    }

    enum class SimpleRequestMethod {
        Get, Post
    }
}
