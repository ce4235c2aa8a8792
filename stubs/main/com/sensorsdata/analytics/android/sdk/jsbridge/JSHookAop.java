/*
 * Stand-in for the Sensors Data SDK, which no registry here serves: only the members this app calls,
 * enough for its code to run. It is not the SDK.
 */
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

public class JSHookAop {
    /** Lets the SDK see a page load; the stand-in does nothing. */
    public static void loadUrl(WebView webView, String url) {
    }
}
