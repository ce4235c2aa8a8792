package com.garnetor.bodysensingskippingrope.wxapi

import android.app.Activity
import android.os.Bundle
import com.garnetor.bodysensingskippingrope.AppTest
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welsalia.huifuwepay.WxCallbackHelper
import com.welsalia.wechatloginpay.WechatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WxEntryActivityTest : AppTest() {

    /** WeChat answers [resp] to the entry screen [entry], the way its SDK sends a message to an app. */
    private fun <A : Activity> answer(entry: Class<A>, resp: BaseResp): A {
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid=wx-test"
            launchMode = 1
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(entry, intent).create().get()
    }

    @After
    fun clearListeners() {
        WechatUtil.onResp = null
        WxCallbackHelper.onResp = null
    }

    @Test
    fun entryScreensHandWeChatsAnswerOnAndClose() {
        var login: BaseResp? = null
        WechatUtil.onResp = { login = it }
        val entry = answer(WXEntryActivity::class.java, SendAuth.Resp().apply { code = "wx-code"; state = "login" })
        assertEquals("wx-code", (login as SendAuth.Resp).code)
        assertTrue(entry.isFinishing)

        var payment: BaseResp? = null
        WxCallbackHelper.onResp = { payment = it }
        val payEntry = answer(WXPayEntryActivity::class.java, WXLaunchMiniProgram.Resp().apply { extMsg = "{\"resp_code\":\"00000000\"}" })
        assertEquals("{\"resp_code\":\"00000000\"}", (payment as WXLaunchMiniProgram.Resp).extMsg)
        assertTrue(payEntry.isFinishing)
    }
}
