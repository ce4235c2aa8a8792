package com.welsalia.common.common

import android.view.View
import com.welsalia.common.R

object AutoTrack {
    /** Names the view for click tracking; the name goes with the view's clicks. */
    fun bindAutoTrackClickViewName(view: View, name: String) {
        // The name is stored under its own tag key, so the view's other tags stay untouched.
        view.setTag(R.id.ahzy_auto_track_name, name)
    }
}
