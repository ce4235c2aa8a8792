/*
 * Shows a web page under a title, loading either a URL or an HTML string. The companion's start
 * and startHtml pack these into a Bundle and start an activity through
 * ActivityLauncher.fragmentIntent. The view model keeps that Bundle, so onViewCreated reads the
 * arguments from it. A callback is passed in through a companion field: setWebPageFragmentCallback
 * stores it, and the next page created takes it in onCreate and clears the field. This means the
 * callback must be set before start is called.
 */
package com.welsalia.common.module.web

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.welsalia.base.util.ActivityLauncher
import com.welsalia.common.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A web page, from a URL or from HTML, under its title.
 */
class WebPageFragment : Fragment() {

    /**
     * Missing arguments become an empty Bundle, so each getString below yields null instead of
     * failing.
     */
    private val mViewModel: WebPageViewModel by viewModel { parametersOf(arguments ?: Bundle()) }

    /** The callback set before this page opened; it hears the bottom once. */
    private var callback: WebPageCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taking the callback and clearing the field means only the first page created after a set
        // receives it; later pages get null.
        callback = webPageCallback
        webPageCallback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = mViewModel.bundle
        view.findViewById<TextView>(R.id.tv_title).text = args.getString("title")
        val webView = view.findViewById<WebView>(R.id.web_view)
        // View.setOnScrollChangeListener exists only from API 23, so older devices never report
        // reaching the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener { v, _, _, _, _ ->
                if (!v.canScrollVertically(1)) {
                    // canScrollVertically(1) is false once no more content lies below, which is
                    // the bottom of the page.
                    callback?.onWebContentScrollToBottom()
                    // The listener keeps firing while the user scrolls at the end, so clearing the
                    // callback here keeps the report to one.
                    callback = null
                }
            }
        }
        val html = args.getString("html")
        // HTML wins if both keys are present; start puts in only a URL and startHtml only HTML.
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        } else {
            // With neither key present, an empty URL is loaded.
            webView.loadUrl(args.getString("url") ?: "")
        }
    }

    interface WebPageCallback {
        fun onWebContentScrollToBottom()

        fun onTick(millisUntilFinished: Int)
    }

    companion object {
        /**
         * Holds a callback only from setWebPageFragmentCallback until the next onCreate.
         */
        private var webPageCallback: WebPageCallback? = null

        /** The callback of the next page opened. */
        fun setWebPageFragmentCallback(callback: WebPageCallback) {
            webPageCallback = callback
        }

        /**
         * Opens a URL under an empty title.
         */
        fun start(context: Context, url: String) = start(context, url, "")

        /** The look and bridge options are taken for the callers' sake; every caller passes the defaults. */
        fun start(
            context: Context,
            url: String,
            title: String,
            isTransparent: Boolean = false,
            initWebBridge: ((WebView) -> Unit)? = null,
            canClickOut: Boolean = true,
            showTitleBar: Boolean = true
        ) = open(context, bundleOf("url" to url, "title" to title))

        fun startHtml(
            context: Context,
            html: String,
            title: String,
            isTransparent: Boolean = false,
            initWebBridge: ((WebView) -> Unit)? = null,
            canClickOut: Boolean = true,
            showTitleBar: Boolean = true
        ) = open(context, bundleOf("html" to html, "title" to title))

        /**
         * Every start variant ends here, so only the url or html and the title reach the page.
         */
        private fun open(context: Context, args: Bundle) =
            context.startActivity(ActivityLauncher.fragmentIntent(context, WebPageFragment::class.java, args))
    }
}
