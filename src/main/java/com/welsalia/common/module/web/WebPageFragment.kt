package com.welsalia.common.module.web

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.welsalia.base.util.ActivityLauncher

/**
 * A web page, from a URL or from HTML, under its title.
 */
class WebPageFragment : Fragment() {

    interface WebPageCallback {
        fun onWebContentScrollToBottom()

        fun onTick(millisUntilFinished: Int)
    }

    companion object {
        private var webPageCallback: WebPageCallback? = null

        /** The callback of the next page opened. */
        fun setWebPageFragmentCallback(callback: WebPageCallback) {
            webPageCallback = callback
        }

        fun start(context: Context, url: String) = start(context, url, "")

        fun start(
            context: Context,
            url: String,
            title: String,
            isTransparent: Boolean = false,
            initWebBridge: ((WebView) -> Unit)? = null,
            canClickOut: Boolean = true,
            showTitleBar: Boolean = true
        ) = open(context, bundleOf("url" to url, "title" to title, "isTransparent" to isTransparent,
            "canClickOut" to canClickOut, "showTitleBar" to showTitleBar))

        fun startHtml(
            context: Context,
            html: String,
            title: String,
            isTransparent: Boolean = false,
            initWebBridge: ((WebView) -> Unit)? = null,
            canClickOut: Boolean = true,
            showTitleBar: Boolean = true
        ) = open(context, bundleOf("html" to html, "title" to title, "isTransparent" to isTransparent,
            "canClickOut" to canClickOut, "showTitleBar" to showTitleBar))

        private fun open(context: Context, args: Bundle) =
            context.startActivity(ActivityLauncher.fragmentIntent(context, WebPageFragment::class.java, args))
    }
}
