/*
 * Stand-in for the Umeng analytics SDK, which no registry here serves: only the members this app calls,
 * enough for its code to run. It is not the SDK.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    /** Counts an event; the stand-in sends nothing. */
    public static void onEvent(Context context, String eventId, Map<String, ?> map) {
    }
}
