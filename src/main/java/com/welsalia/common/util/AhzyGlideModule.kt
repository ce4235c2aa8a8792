/*
 * Sets up Glide so that images loaded through GlideUrl are fetched by an OkHttp client that adds a
 * Referer header to each request. The class is abstract, so a concrete subclass has to supply the
 * module, and it can override getReferer to change the header value.
 */
package com.welsalia.common.util

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

abstract class AhzyGlideModule : AppGlideModule() {
    open fun getReferer(): String {
        return "http://app-api.example"
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // 修改一下 referer值
        val client = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request().newBuilder()

                    // getReferer is called again for every request, so an override can return a
                    // different value each time; addHeader appends rather than replacing any
                    // Referer already on the request.
                    request.addHeader("Referer", getReferer())//动态

                    return chain.proceed(request.build())
                }
            }).build()

        // Replacing the GlideUrl-to-InputStream loader makes GlideUrl loads go through this client
        // and its interceptor instead of Glide's default network loader.
        registry.replace(GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(client))

    }
}
