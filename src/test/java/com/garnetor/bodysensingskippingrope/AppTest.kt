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
import java.time.Duration

/**
 * The app as it starts, against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Lazy in the companion, so the backend starts once on first use and every test shares it.
         */
        val backend by lazy { AhzyBackend().start() }
    }

    @Before
    fun startBackend() {
        backend
    }

    @After
    fun stopApp() {
        // Stopped after every test so the next test's application can start Koin again.
        stopKoin()
        // The common headers are static and would otherwise carry over into the next test.
        ApiHeaders.COMMON_HEADERS.clear()
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main thread, its clock moving on, until [value] gives something (at most 10 s). */
    fun <T : Any> waitFor(value: () -> T?): T {
        // 1000 rounds of 10 ms make the 10 s limit.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            value()?.let { return it }
            // A real sleep lets work on other threads, such as network calls, make progress.
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Runs the main thread until [done] holds (at most 10 s). */
    fun waitUntil(done: () -> Boolean) {
        waitFor { if (done()) true else null }
    }
}
