/*
 * Tests RetryInterceptor against a MockWebServer. Each test queues responses, makes calls and
 * checks the result along with how many requests the server received. Together the tests expect a
 * 500 to be retried up to the given count. They also expect the RETRY_COUNT header to count tries
 * already made, each call to get its own retries, a first success to be final, and failure on
 * every try to end in an IOException.
 */
package app.net

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.io.IOException

class RetryInterceptorTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a fresh client for each call, so no interceptor state carries over; callers pass only
     * headers.
     */
    private fun call(retryCount: Int, request: Request.Builder = Request.Builder()) =
        OkHttpClient.Builder().addInterceptor(RetryInterceptor(retryCount)).build()
            .newCall(request.url(server.url("/")).build()).execute()

    @Test
    fun aFailingCallIsRetriedUpToItsCount() {
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals("ok", call(2).body!!.string())
        // The first try and 2 retries make 3 requests, and the third one succeeds.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun theRetryCountHeaderCountsTriesAlreadyMade() {
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }
        val response = call(2, Request.Builder().header(RetryInterceptor.RETRY_COUNT, "1"))
        assertEquals(500, response.code)
        // The header's 1 uses up one of the 2 retries, so only 2 requests reach the server and the
        // second 500 is returned.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun eachCallThroughOneClientGetsItsOwnRetries() {
        // With a count of 1, each of the 2 calls makes 2 requests, 4 in all, which holds only if
        // the count is not shared across calls.
        val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(1)).build()
        repeat(4) { server.enqueue(MockResponse().setResponseCode(500)) }
        repeat(2) { client.newCall(Request.Builder().url(server.url("/")).build()).execute().close() }
        assertEquals(4, server.requestCount)
    }

    @Test
    fun aSuccessOnTheFirstTryIsNotRepeated() {
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals(200, call(3).code)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun whenEveryTryFailsItThrows() {
        // Starting and then shutting down leaves a URL that nothing listens on, so every try fails
        // to connect.
        server.start()
        server.shutdown()
        try {
            call(2)
            fail()
        } catch (e: IOException) {
            assertEquals("All retry failed", e.message)
        }
    }
}
