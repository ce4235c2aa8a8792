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

    /** Runs what is queued on the main thread until [done] (work of other threads included), at most 5 s. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) { if (done()) return; Thread.sleep(10); idle() }
        throw AssertionError("timed out")
    }
}
