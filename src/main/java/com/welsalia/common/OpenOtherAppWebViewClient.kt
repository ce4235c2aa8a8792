/*
 * Watches a hidden WebView's navigation: http and https load as usual, while the first link of any
 * other scheme opens through an ACTION_VIEW intent, reports success or fail, and the WebView is
 * taken out of its container. A main-frame load error also reports fail and removes it.
 */
package com.welsalia.common

import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.ContentFrameLayout
import kotlin.jvm.internal.Ref

/**
 * Follows the page until it redirects to another app's link, opens that app and reports; the
 * hidden WebView is then removed.
 */
class OpenOtherAppWebViewClient(
    private val webView: Ref.ObjectRef<WebView?>,
    private val container: ContentFrameLayout,
    private val success: () -> Unit,
    private val fail: (Throwable) -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Returning false lets the WebView load web links itself.
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            success()
        } catch (e: Throwable) {
            fail(e)
        }
        remove()
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors of images, scripts and other subresources are ignored.
        if (!request.isForMainFrame) return
        fail(Throwable(error.description.toString()))
        remove()
    }

    private fun remove() {
        webView.element?.let { container.removeView(it) }
        webView.element = null
    }
}
