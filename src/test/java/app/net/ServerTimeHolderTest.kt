/*
 * Checks that setting serverTime one hour ahead stores the difference under sp_diff_time. It then
 * clears the in-memory difference by reflection and checks that serverTime is still one hour
 * ahead, worked out from the stored value.
 */
package app.net

import com.garnetor.bodysensingskippingrope.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import sp.spGetLong

class ServerTimeHolderTest : AppTest() {
    private fun ahead() = (ServerTimeHolder.serverTime - System.currentTimeMillis()).toDouble()

    @Test
    fun serverTimeKeepsItsDifferenceForANewHolder() {
        ServerTimeHolder.serverTime = System.currentTimeMillis() + 3_600_000
        // The 1000 ms tolerance covers the time that passes between the reads of the clock.
        assertEquals(3_600_000.0, ahead(), 1000.0)
        assertEquals(3_600_000.0, RuntimeEnvironment.getApplication().spGetLong("sp_diff_time", 0L).toDouble(), 1000.0)

        // a holder of a new process has only what was stored
        ServerTimeHolder::class.java.getDeclaredField("mDiffTime").apply { isAccessible = true }.set(null, null)
        // A cleared mDiffTime means hasDiffTime reports false.
        assertFalse(ServerTimeHolder.hasDiffTime())
        assertEquals(3_600_000.0, ahead(), 1000.0)
    }
}
