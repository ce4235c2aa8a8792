package com.welsalia.base.bindingadapter

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 防抖动 OnClickListener
 *
 */
class DebounceClickListener constructor(
    private val interval: Int? = DEFAULT_INTERVAL_TIME,
    private val callBack: () -> Unit
) : View.OnClickListener {

    companion object {
        const val DEFAULT_INTERVAL_TIME = 500
    }

    private var mLastClickTime: Long = 0

    private fun isClickAllowed(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - mLastClickTime
        // A click runs only if strictly more than the interval has passed, e.g. 500 ms then exactly
        // 500 later is dropped. A null interval falls back to 500.
        return if (timeD > (interval ?: DEFAULT_INTERVAL_TIME)) {
            // The time is recorded only for clicks that pass, so steady taps every 300 ms still
            // fire every 600 ms.
            mLastClickTime = time
            true
        } else {
            false
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (isClickAllowed()) {
            callBack.invoke()
        }
        // Tracking runs for every click, including ones the debounce drops.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
