package com.garnetor.bodysensingskippingrope

import app.net.ApiHeaders
import backend.AhzyBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The app as it starts, against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend by lazy { AhzyBackend().start() }
    }

    @Before
    fun startBackend() {
        backend
    }

    @After
    fun stopApp() {
        stopKoin()
        ApiHeaders.COMMON_HEADERS.clear()
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main thread until [value] gives something, for work that ends on other threads. */
    fun <T : Any> waitFor(value: () -> T?): T {
        repeat(500) { idle(); value()?.let { return it }; Thread.sleep(10) }
        throw AssertionError("nothing came in time")
    }
}
