package com.welsalia.common.util

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.garnetor.bodysensingskippingrope.AppTest
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class AhzyGlideModuleTest : AppTest() {
    private class AppModule : AhzyGlideModule()

    @Test
    fun imageRequestsCarryTheReferer() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("image"))
        val app = RuntimeEnvironment.getApplication()
        val module = AppModule()
        val registry = Registry()
        module.registerComponents(app, Glide.get(app), registry)

        val image = GlideUrl(server.url("/avatar.png").toString())
        @Suppress("UNCHECKED_CAST")
        val fetcher = registry.getModelLoaders(image).single().buildLoadData(image, 64, 64, Options())!!.fetcher as DataFetcher<Any>
        fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<Any> {
            override fun onDataReady(data: Any?) {}

            override fun onLoadFailed(e: Exception) {}
        })
        assertEquals(module.getReferer(), server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Referer"))
        fetcher.cleanup()
        server.shutdown()
    }
}
