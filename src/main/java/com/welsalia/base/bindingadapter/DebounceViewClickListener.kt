package com.welsalia.base.bindingadapter

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 防抖动 OnClickListener
 *
 */
class DebounceViewClickListener constructor(
    private val interval: Int? = DEFAULT_INTERVAL_TIME,
    private val callBack: View.OnClickListener
) : View.OnClickListener {

    companion object {
        const val DEFAULT_INTERVAL_TIME = 500
    }

    private var mLastClickTime: Long = 0

    private fun isClickAllowed(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - mLastClickTime
        // A null interval means 500 ms, and the gap must exceed it: a click exactly 500 ms after the
        // last one is dropped.
        return if (timeD > (interval ?: DEFAULT_INTERVAL_TIME)) {
            // Only passing clicks move the window, so ignored taps never extend it.
            mLastClickTime = time
            true
        } else {
            false
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (isClickAllowed()) {
            callBack.onClick(v)
        }
        // Every click is tracked, whether or not the wrapped listener ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
