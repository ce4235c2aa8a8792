package com.welsalia.huifualipay

import android.content.pm.PackageInfo
import android.view.View
import com.garnetor.bodysensingskippingrope.AppTest
import com.garnetor.bodysensingskippingrope.MainActivity
import com.rainy.dialog.CommonBindDialog
import com.welsalia.common.AhzyLib
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.PayOrderReq
import com.welsalia.common.net.AhzyApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HuifuAliPayPluginTest : AppTest() {
    @Test
    fun paysInTheAlipayAppAndReportsTheDialogOnce() {
        val app = RuntimeEnvironment.getApplication()
        UserManager.setAgreement(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reports = mutableListOf<String>()
        val pay = { outTradeNo: String ->
            runBlocking { HuifuAliPayPlugin.aliPay(activity, "月度会员", 25f, outTradeNo) { ok, desc, _ -> reports += "$ok $desc" } }
            idle()
        }
        pay("T0")
        assertEquals(listOf("false 请先安装支付宝"), reports)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        runBlocking { AhzyLib.deviceNumLogin { _, _, _ -> } }
        for ((button, report) in listOf(R.id.tv_cancel to "用户取消支付", R.id.btn_confirm to "用户确定支付")) {
            val order = runBlocking {
                KoinJavaComponent.get<AhzyApi>(AhzyApi::class.java).huifuPayOrder(PayOrderReq(goodId = 1, fen = 25.0))
            }.orderId!!
            pay(order)
            assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/$order",
                shadowOf(activity).nextStartedActivity.data.toString())
            val dialog = activity.supportFragmentManager.fragments.single { it is CommonBindDialog<*> }
            val view = dialog.requireView().findViewById<View>(button)
            view.performClick()
            view.performClick()
            idle()
            assertEquals("false $report", reports.last())
        }
        assertEquals(3, reports.size)
    }
}
