/*
 * Finds the message text, the disagree text and the submit button once, when the binding is built;
 * the layout must contain all three ids.
 */
package com.welsalia.common.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.welsalia.common.R

/** The binding of dialog_privacy_policy_layout. */
class DialogPrivacyPolicyLayoutBinding(root: View) : ViewDataBinding(root) {
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val tvDisagree: TextView = root.findViewById(R.id.tv_disagree)
    val btnSubmit: Button = root.findViewById(R.id.btn_submit)
}
