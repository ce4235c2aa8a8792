package app.net

import android.app.Application
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.net.AhzyApi
import com.welsalia.common.net.AhzyCommonResponse
import json.MoshiHolder
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.koin.java.KoinJavaComponent
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds the backend API: common headers on every request, replies unwrapped from their envelope;
 * a failed rule becomes a [RetrofitException], an HTTP error stays an HttpException.
 */
class AhzyApiConfig {
    /**
     * The envelope converter is added before the Moshi one because Retrofit asks converter
     * factories in order and takes the first non-null result. It never returns null for a response
     * body, so Moshi only handles request bodies.
     */
    val mainApi: AhzyApi = Retrofit.Builder()
        .baseUrl(ApiConfig.baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor(KoinJavaComponent.get(Application::class.java)))
                .build()
        )
        .addCallAdapterFactory(UnitCallAdapterFactory)
        .addConverterFactory(EnvelopeConverterFactory)
        .addConverterFactory(MoshiConverterFactory.create(MoshiHolder.moshi))
        .build()
        .create(AhzyApi::class.java)

    /**
     * Retrofit reads no body for a call that returns Unit; such calls are read as Any here, so
     * that the envelope of their reply is checked too.
     */
    private object UnitCallAdapterFactory : CallAdapter.Factory() {
        // Every return type is cast to ParameterizedType, so the service's methods are expected to
        // declare generic return types such as Call<Unit>. Types other than Unit return null and
        // fall through to the default adapters.
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
            if (getParameterUpperBound(0, returnType as ParameterizedType) != Unit::class.java) null
            else object : CallAdapter<Any?, Call<Any?>> {
                override fun responseType(): Type = Any::class.java
                override fun adapt(call: Call<Any?>) = call
            }
    }

    private object EnvelopeConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val envelope = MoshiHolder.moshi.adapter(AhzyCommonResponse::class.java)
            val data = MoshiHolder.moshi.adapter<Any>(type)
            // The envelope is parsed first, and any code other than 200 throws. A null data field
            // yields null instead of failing. Data is converted from the already-parsed value, so
            // the body is read only once.
            return Converter<ResponseBody, Any?> { body ->
                val response = body.use { envelope.fromJson(it.string()) }!!
                if (response.code != 200) throw RetrofitException(response)
                response.data?.let { data.fromJsonValue(it) }
            }
        }
    }
}
