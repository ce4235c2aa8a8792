/*
 * Builds the consent text with two tappable links and shows a consent dialog that can only be
 * closed with its two buttons. showPrivacyPolicyDialog binds the dialog layout and hands a
 * PrivacyDialogInitializer to the binder. The initializer fills the message view through
 * initPrivacyTextView, which appends spans made by generatePrivacyPolicySpan. Tapping a span opens
 * WebPageFragment, and the buttons dismiss the dialog before calling back.
 */
package com.welsalia.common.module.policy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.net.ApiConfig
import com.welsalia.common.AhzyLib
import com.welsalia.common.R
import com.welsalia.common.common.AutoTrack
import com.welsalia.common.databinding.DialogPrivacyPolicyLayoutBinding
import com.welsalia.common.module.web.WebPageFragment
import com.welsalia.common.util.AdConfigHelper
import com.rainy.dialog.DialogBinder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PrivacyPolicyHelper {

    // 生成用户协议/隐私时的span
    private fun generatePrivacyPolicySpan(context: Context, name: String, urlType: Int): SpannableString {
        return SpannableString(name).apply {
            setSpan(PolicyLinkSpan(name, urlType, context), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Public variant for any address or inline HTML. A null color falls back to the theme's
     * colorPrimary in updateDrawState.
     */
    fun generatePrivacyPolicySpan(
        context: Context,
        name: String,
        url: String,
        color: Int?
    ): SpannableString {
        return SpannableString(name).apply {
            setSpan(UrlLinkSpan(name, url, context, color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    internal class PolicyLinkSpan(
        private val name: String,
        private val urlType: Int,
        private val context: Context
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            AutoTrack.bindAutoTrackClickViewName(widget, name)
            // Only for urlType 1 with a matching channel value, a callback is registered before
            // start so the page can use it. Scrolling to the bottom then runs shieldDevice in
            // GlobalScope, which is not tied to any lifecycle, and ticks are ignored.
            if (urlType == 1 && AhzyLib.getUmengChannel(context) == "vivo") {
                WebPageFragment.setWebPageFragmentCallback(object :
                    WebPageFragment.WebPageCallback {
                    override fun onWebContentScrollToBottom() {
                        GlobalScope.launch {
                            AdConfigHelper.shieldDevice("privacyPolicy")
                        }
                    }

                    override fun onTick(millisUntilFinished: Int) {

                    }

                })
            }
            // Type 0 maps to userUrl, and 1 or any other value maps to privacyUrl.
            val url = if (urlType == 0) ApiConfig.userUrl else ApiConfig.privacyUrl
            WebPageFragment.start(context, url, name, isTransparent = false, initWebBridge = null, canClickOut = true, true)
        }

        override fun updateDrawState(ds: TextPaint) {
            try {
                // Reads the theme's colorPrimary and falls back to Color.GREEN if the theme has
                // none. recycle returns the TypedArray, and any exception is only printed so
                // drawing continues with the default paint.
                val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
                ds.color = typedArray.getColor(0, Color.GREEN)
                typedArray.recycle()
                ds.isUnderlineText = false
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    class UrlLinkSpan(
        private val name: String,
        private val url: String,
        private val context: Context,
        private val color: Int?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            AutoTrack.bindAutoTrackClickViewName(widget, name)
            // Only these three prefixes are opened as addresses. Any other string, for example
            // "<p>Terms</p>", goes to startHtml as page content.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                WebPageFragment.start(
                    context,
                    url,
                    name, isTransparent = false,
                    initWebBridge = null,
                    canClickOut = true,
                    true
                )
            } else {
                WebPageFragment.startHtml(
                    context,
                    url,
                    name,
                    isTransparent = false,
                    initWebBridge = null,
                    canClickOut = true,
                    true
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            try {
                // An explicit color overrides the theme color, so callers can match a custom
                // background.
                if (color != null) {
                    ds.color = color
                } else {
                    val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
                    ds.color = typedArray.getColor(0, Color.GREEN)
                    typedArray.recycle()
                }
                ds.isUnderlineText = false
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun initPrivacyTextView(textView: TextView) {
        textView.apply {
            setLineSpacing(8f, 1f)
            // Without LinkMovementMethod the spans draw but never receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            // Assigning text clears any earlier content, so repeated calls do not duplicate the
            // message. The appends then build the intro, the agreement link, the connector, the
            // privacy link and the notice, in that order.
            text = "您点击“同意“即表示您已阅读并同意"
            append(generatePrivacyPolicySpan(context, "《用户协议》", 0))
            append("以及")
            append(generatePrivacyPolicySpan(context, "《隐私政策》", 1))
            append("我们依据最新的法律，向您说明该软件的隐私政策，特向您推送本提示。请您阅读并充分理解相关条款我们承诺： \n我们会严格按照《网络安全法》、《信息网络传播保护条例》等保护您的个人信息;如果未经您的授权．我们不会使用您的个人信息用于您未授权的其他途径或目的。")
        }
    }

    fun showPrivacyPolicyDialog(
        activity: FragmentActivity,
        disAgreeCallback: (() -> Unit)? = null,
        agreeCallback: () -> Unit
    ) {
        DialogBinder.bindDialog<DialogPrivacyPolicyLayoutBinding> {
            setLayout(R.layout.dialog_privacy_policy_layout)
            // Back press and outside taps are both disabled, so the two buttons are the only
            // exits.
            setCanceledOnBackPressed(false)
            setCanceledOnTouchOutside(false)
            setAction(PrivacyDialogInitializer(disAgreeCallback, activity, agreeCallback))
        }.show(activity)
    }

    class PrivacyDialogInitializer(
        private val disAgreeCallback: (() -> Unit)?,
        private val activity: FragmentActivity,
        private val agreeCallback: () -> Unit
    ) : (DialogPrivacyPolicyLayoutBinding, Dialog?) -> Unit {
        override fun invoke(binder: DialogPrivacyPolicyLayoutBinding, dialog: Dialog?) {
            initPrivacyTextView(binder.tvMessage)

            binder.tvDisagree.setOnClickListener { view ->
                AutoTrack.bindAutoTrackClickViewName(view, "不同意隐私政策")
                // The dialog is dismissed first. With no disagree callback the hosting activity is
                // finished instead, so refusing closes that screen.
                dialog?.dismiss()
                if (disAgreeCallback != null) {
                    disAgreeCallback.invoke()
                } else {
                    activity.finish()
                }
            }
            binder.btnSubmit.setOnClickListener { view ->
                AutoTrack.bindAutoTrackClickViewName(view, "同意隐私政策")
                // Dismiss runs before agreeCallback, so the callback can start new UI without the
                // dialog still on top.
                dialog?.dismiss()
                agreeCallback.invoke()
            }
        }
    }
}
