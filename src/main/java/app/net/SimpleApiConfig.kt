package app.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds [ApiService], the API for plain requests to any URL.
 */
class SimpleApiConfig {
    /**
     * No interceptor or converter is set, so no common headers are sent and replies are not
     * unwrapped.
     */
    val simpleRequestApi: ApiService = Retrofit.Builder()
        .baseUrl(ApiConfig.baseUrl)
        .client(OkHttpClient())
        .build()
        .create(ApiService::class.java)
}
