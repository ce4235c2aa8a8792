/*
 * Stand-in for the Sensors Data SDK, which no registry here serves: only the members this app calls,
 * enough for its code to run. It is not the SDK.
 */
package com.sensorsdata.analytics.android.autotrack.aop;

import android.view.View;

public class SensorsDataAutoTrackHelper {
    /** Tracks a click; the stand-in sends nothing. */
    public static void trackViewOnClick(View view) {
    }
}
