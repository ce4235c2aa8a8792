package com.welsalia.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.welsalia.common.R

/**
 * The binding of ahzy_activity_login: the phone and code entries, the code and login buttons, the
 * device-number login and the row for the other login channels.
 */
class AhzyActivityLoginBinding(root: View) : ViewDataBinding(root) {
    /**
     * Every id must exist in the layout. A missing one throws NullPointerException when the
     * binding is built.
     */
    val etPhone: EditText = root.findViewById(R.id.et_phone)
    val etCode: EditText = root.findViewById(R.id.et_code)
    val tvSendCode: View = root.findViewById(R.id.tv_send_code)
    val btnPhoneLogin: View = root.findViewById(R.id.btn_phone_login)
    val btnDeviceLogin: View = root.findViewById(R.id.btn_device_login)
    val llChannels: LinearLayout = root.findViewById(R.id.ll_channels)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            AhzyActivityLoginBinding(inflater.inflate(R.layout.ahzy_activity_login, null, false))
    }
}
