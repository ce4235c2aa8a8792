package com.welsalia.common

import android.app.Activity
import android.app.Application
import com.garnetor.bodysensingskippingrope.AppTest
import com.garnetor.bodysensingskippingrope.MainActivity
import com.welsalia.base.net.exception.RetrofitException
import com.welsalia.common.common.UserManager
import com.welsalia.common.data.bean.FuiouPayOrderResp
import com.welsalia.common.data.bean.GoodInfo
import com.welsalia.common.data.bean.PayChannel
import com.welsalia.common.data.bean.WxPayBean
import com.welsalia.common.data.bean.WxTokenBean
import com.welsalia.common.data.bean.WxUserInfoBean
import com.welsalia.common.plugin.AliPayPlugin
import com.welsalia.common.plugin.HuifuAliPayPlugin2
import com.welsalia.common.plugin.HuifuWePayPlugin
import com.welsalia.common.plugin.IFuiouPayPlugin
import com.welsalia.common.plugin.IFuiouWePayPlugin
import com.welsalia.common.plugin.WeChatLoginPayPlugin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class PayTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val good by lazy { runBlocking { AhzyLib.getVipGoodList(AhzyLib.getUmengChannel(app)) }.first() }

    /** Whether the user pays the newest order in the plugin, before it reports as its SDK would. */
    private var payIt = false
    private val called = mutableListOf<String>()

    private fun report(call: String) {
        called += call
        if (payIt) backend.markPaid(backend.orders.last().outTradeNo)
    }

    private fun registerPlugins() {
        AhzyLib.registerAlipayPlugin(object : AliPayPlugin {
            override fun aliPay(activity: Activity, orderInfo: String) =
                report("ALIPAY").let { mapOf("resultStatus" to "9000") }
        })
        AhzyLib.registerWeChatLoginPayPlugin(object : WeChatLoginPayPlugin {
            override fun init(application: Application, appId: String, appSecret: String) {}
            override fun weChatLogin(callback: (Boolean, Pair<WxTokenBean, WxUserInfoBean>?, Int?, Throwable?) -> Unit) {}
            override fun wePay(wxPayBean: WxPayBean, callback: (Boolean, Int, String?) -> Unit) =
                report("WEPAY").let { callback(true, 0, null) }
        }, "wx-app", "wx-secret")
        AhzyLib.registerFuiouWePayPlugin(object : IFuiouWePayPlugin {
            override fun init(appId: String, wxAppSecret: String, env: IFuiouWePayPlugin.PayEnv) {}
            override fun wechatPay(activity: Activity, aid: String, mchntCd: String, amountFen: Long,
                fuiouPayOrderResp: FuiouPayOrderResp, result: (Boolean, String, String) -> Unit) =
                report("FUIOU_WEPAY $amountFen").let { result(true, "ok", fuiouPayOrderResp.orderId) }
        }, "store", "wx-app")
        AhzyLib.registerFuiouPayPlugin(object : IFuiouPayPlugin {
            override fun init(appId: String, env: IFuiouPayPlugin.PayEnv) {}
            override fun aliPay(activity: Activity, aid: String, mchnt_cd: String, amountFen: Long,
                fuiouPayOrderResp: FuiouPayOrderResp, result: (Boolean, String, String) -> Unit) =
                report("FUIOU_ALIPAY $amountFen").let { result(true, "ok", fuiouPayOrderResp.orderId) }
        }, "store")
        AhzyLib.registerHuifuAliPayPlugin(object : HuifuAliPayPlugin2 {
            override suspend fun aliPay(activity: Activity, goodsDesc: String, amountYuan: Float, outTradeNo: String,
                callback: (Boolean, String, String) -> Unit) = report("HUIFU_ALIPAY $amountYuan").let { callback(true, "ok", "0") }
        })
        AhzyLib.registerHuifuWePayPlugin(object : HuifuWePayPlugin {
            override fun init(wxAppId: String) {}
            override fun wechatPay(activity: Activity, goodName: String, amount: Float, orderId: String, originalId: String,
                sign: String, payCallback: (Boolean, String, String) -> Unit) =
                report("HUIFU_WEPAY $amount").let { payCallback(true, "ok", "0") }
        }, "wx-app")
    }

    @After
    fun unregisterPlugins() {
        AhzyLib.mAlipayPlugin = null
        AhzyLib.mWeChatLoginPayPlugin = null
        AhzyLib.mFuiouWePayPlugin = null
        AhzyLib.mFuiouPayPlugin = null
        AhzyLib.mHuifuWePayPlugin = null
    }

    private fun login() = runBlocking { AhzyLib.deviceNumLogin { _, _, _ -> } }

    /** Pays for [good] through [channel]: whether it worked, and the code. */
    private fun pay(channel: PayChannel, good: GoodInfo): Pair<Boolean, Int?> {
        var result: Pair<Boolean, Int?>? = null
        AhzyLib.pay(activity, channel, good, null) { success, code, _ -> result = success to code }
        return waitFor { result }
    }

    @Test
    fun eachChannelPaysTheGoodOnlyWhenTheBackendHasThePayment() {
        login()
        registerPlugins()
        for (channel in PayChannel.values()) for (paid in listOf(false, true)) {
            payIt = paid
            assertEquals("$channel paid=$paid", paid, pay(channel, good).first)
            val order = backend.orders.last()
            assertEquals(good.id, order.goodId)
            assertEquals(128.0, order.amount, 0.0)
        }
        val plugins = listOf("WEPAY", "ALIPAY", "FUIOU_WEPAY 12800", "FUIOU_ALIPAY 12800", "HUIFU_ALIPAY 128.0", "HUIFU_WEPAY 128.0")
        assertEquals(plugins.flatMap { listOf(it, it) }, called)
        // Six payments of 128 yuan, reported in fen.
        assertEquals(6 * 12800f, UserManager.getTotalLtv(app), 0f)
        assertTrue(AhzyLib.userIsVip(app))
    }

    @Test
    fun noUserOrNoPluginIsReported() {
        for (channel in PayChannel.values().drop(2)) {
            assertEquals(false to AhzyLib.ERROR_CODE_USER_UNLOGIN, pay(channel, good))
        }
        login()
        for (channel in listOf(PayChannel.WEPAY, PayChannel.ALIPAY)) {
            assertEquals(false to AhzyLib.ERROR_CODE_UNREGISTER, pay(channel, good))
        }
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheOrderRetriedOnce() {
        login()
        registerPlugins()
        for (channel in PayChannel.values()) {
            backend.expireTokens()
            val orders = backend.orders.size
            assertFalse(pay(channel, good).first)
            assertEquals(orders + 1, backend.orders.size)
        }
        assertEquals(6, called.size)
        // Tokens that are out of date as soon as they are made: the retry fails as well.
        backend.tokenLifetimeSeconds = -1
        try {
            for (channel in PayChannel.values()) {
                backend.expireTokens()
                assertEquals(false to AhzyLib.ERROR_CODE_UNKNOWN, pay(channel, good))
            }
            assertEquals(6, called.size)
        } finally {
            backend.tokenLifetimeSeconds = 7200
        }
    }

    @Test
    fun aPaidCountGoodGivesItsUsesAndAConsumeBeyondThemIsRefused() = runBlocking {
        login()
        registerPlugins()
        payIt = true
        val countGood = AhzyLib.getGoodList(null, "BUY_COUNT").single()
        assertTrue(pay(PayChannel.ALIPAY, countGood).first)
        assertEquals(10, AhzyLib.getUserGoodTokenInfo()!!.count)
        assertFalse(AhzyLib.queryUserInfo(app).mStatus)
        AhzyLib.consumeUserOneGoodToken()
        assertEquals(9, AhzyLib.getUserGoodTokenInfo()!!.count)
        repeat(9) { AhzyLib.consumeUserOneGoodToken() }
        assertEquals(0, AhzyLib.getUserGoodTokenInfo()!!.count)
        try {
            AhzyLib.consumeUserOneGoodToken()
            fail()
        } catch (e: RetrofitException) {
            assertEquals("次数不足", e.message)
        }
    }
}
