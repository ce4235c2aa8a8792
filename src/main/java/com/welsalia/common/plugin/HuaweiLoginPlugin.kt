/*
 * Signs in with Huawei. bindActivityResult must get the host's activity results, which
 * WeChatLoginActivity forwards through AhzyLib.
 */
package com.welsalia.common.plugin

import android.app.Activity
import android.content.Intent
import com.welsalia.common.data.bean.QqLoginInfoBean

interface HuaweiLoginPlugin {
    fun init(appId: String)

    fun huaweiLogin(activity: Activity, callback: (Boolean, QqLoginInfoBean?, Int?, Throwable?) -> Unit)

    fun bindActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
