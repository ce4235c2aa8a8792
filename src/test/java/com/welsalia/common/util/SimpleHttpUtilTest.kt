package com.welsalia.common.util

import com.garnetor.bodysensingskippingrope.AppTest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class SimpleHttpUtilTest : AppTest() {
    private val server = MockWebServer()

    private fun url(path: String) = server.url(path).toString()

    private fun reply(code: Int = 200, body: String = """{"name":"rope","count":2}""") =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun getAndPostsReachTheServerAndParseTheReply() = runBlocking {
        repeat(3) { reply() }
        val got = SimpleHttpUtil.get(url("/query")).addHeader("X-Token", "t1").addParam("page", 2).request<Map<*, *>>()
        assertEquals(mapOf("name" to "rope", "count" to 2.0), got.getOrThrow())
        server.takeRequest().let {
            assertEquals("/query?page=2", it.path)
            assertEquals("t1", it.getHeader("X-Token"))
        }

        SimpleHttpUtil.postFormData(url("/form")).addParam("count", 2).request<Map<*, *>>().getOrThrow()
        server.takeRequest().let {
            assertEquals("POST /form", "${it.method} ${it.path}")
            assertEquals("count=2", it.body.readUtf8())
        }

        SimpleHttpUtil.postBody(url("/json")).addHeader("X-Token", "t2").addParam("count", 2).addParam("vip", true)
            .request<Map<*, *>>().getOrThrow()
        server.takeRequest().let {
            assertEquals("POST /json t2", "${it.method} ${it.path} ${it.getHeader("X-Token")}")
            assertEquals("""{"count":2,"vip":true}""", it.body.readUtf8())
            assertTrue(it.getHeader("Content-Type")!!.startsWith("application/json"))
        }
    }

    @Test
    fun httpErrorAndEmptyBodyAreFailures() = runBlocking {
        reply(500, "oops")
        assertEquals(500, (SimpleHttpUtil.get(url("/a")).request<Map<*, *>>().exceptionOrNull() as HttpException).code())
        reply(204, "")
        val empty = SimpleHttpUtil.postFormData(url("/b")).request<Map<*, *>>().exceptionOrNull()!!
        assertTrue(empty.message!!.endsWith("response body is null"))
    }
}
