/*
 * Keeps the offset between the server clock and the device clock. This lets serverTime be read
 * later as device time plus that offset, including in a later process.
 */
package app.net

import android.app.Application
import android.content.Context
import org.koin.java.KoinJavaComponent
import sp.spGetLong
import sp.spPutApply

object ServerTimeHolder {

    private var mDiffTime: Long? = null

    /**
     * Read once through spGetLong under sp_diff_time, with a default of 0. After a set, mDiffTime
     * takes precedence over this value.
     */
    private val mSpDiffTime by lazy {
        KoinJavaComponent.get<Context>(Application::class.java).spGetLong("sp_diff_time", 0L)
    }

    var serverTime: Long
        get() = System.currentTimeMillis() + (mDiffTime ?: mSpDiffTime)
        set(value) {
            // For example, a server time of 1_000_500 with a device time of 1_000_000 stores 500,
            // and later reads add 500 to the device time.
            mDiffTime = value - System.currentTimeMillis()
            KoinJavaComponent.get<Context>(Application::class.java).spPutApply("sp_diff_time", mDiffTime!!)
        }

    /**
     * True only after serverTime has been set in this process, even if an offset was stored
     * earlier.
     */
    fun hasDiffTime() = mDiffTime != null
}
