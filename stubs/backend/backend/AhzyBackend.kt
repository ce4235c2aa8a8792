/*
 * Stand-in for the app's own backend (the API host that ApiConfig names), which cannot be had
 * here. A small working server on this machine: it keeps users, tokens, phone codes, orders and
 * what the app sends in memory, answers in the backend's envelope {code, msg, data}, and reads its
 * goods from goods.json beside it. Orders stay unpaid until a test calls markPaid.
 */
package backend

import com.squareup.moshi.Moshi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import kotlin.random.Random

class AhzyBackend : Dispatcher() {

    class User(val id: Long, var nickName: String = "", var avatarUrl: String = "", var vip: Boolean = false)

    class Order(val outTradeNo: String, val userId: Long?, val kind: String, val amount: Double, val goodId: Long?) {
        var paid = false
    }

    private class Token(val userId: Long, val expiresAt: Long)

    private val server = MockWebServer()
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** Settings a run or a test may change. */
    var tokenLifetimeSeconds = 7200L
    var updateInfo: Map<String, Any?> = emptyMap()
    var adConfig: Map<String, Any?> = emptyMap()
    var searchAdConfig: List<Map<String, Any?>> = listOf(mapOf("keyword" to "跳绳"))
    var praiseTemplate = "体感跳绳很好用，推荐！"
    var email = "support@app-api.example"
    var vipAgreement = "会员服务协议"

    /** Paths answered with HTTP 500, for a backend that fails. */
    val failing = mutableSetOf<String>()

    /** What the app sent, by kind: feedback, statistics, events, A/B tests, praise, shields. */
    val received = mutableMapOf<String, MutableList<Any?>>()

    private val goods: List<Map<String, Any?>> by lazy {
        @Suppress("UNCHECKED_CAST")
        json.fromJson(javaClass.getResourceAsStream("goods.json")!!.bufferedReader().readText()) as List<Map<String, Any?>>
    }
    private val users = mutableMapOf<Long, User>()
    private val identities = mutableMapOf<String, Long>()
    private val lastLogin = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, Token>()
    private val refreshTokens = mutableMapOf<String, Long>()
    private val phoneCodes = mutableMapOf<String, Pair<String, String>>()
    private val sentCodes = mutableMapOf<String, String>()
    private val goodTokens = mutableMapOf<Long, Int>()
    private val orderList = mutableListOf<Order>()
    private val signRecords = mutableMapOf<Long, String>()

    val orders: List<Order> get() = synchronized(this) { orderList.toList() }

    /** Starts on a free port of this machine and points ApiConfig's settings at it. */
    fun start(): AhzyBackend {
        server.dispatcher = this
        server.start()
        System.setProperty("api.schema", "http")
        System.setProperty("api.domain", server.hostName)
        System.setProperty("api.port", server.port.toString())
        return this
    }

    fun stop() = server.shutdown()

    fun url(path: String) = server.url(path).toString()

    /** The code last texted to [phone]. */
    fun phoneCode(phone: String) = synchronized(this) { sentCodes[phone] }

    /** The payment of an order arrives: it is paid and its user gets the good: VIP, or its uses. */
    fun markPaid(outTradeNo: String) = synchronized(this) {
        val order = orderList.first { it.outTradeNo == outTradeNo }
        order.paid = true
        val good = goods.firstOrNull { id(it) == order.goodId }
        val userId = order.userId ?: return@synchronized
        when (good?.get("type")) {
            "VIP" -> users[userId]?.vip = true
            "SINGLE_USE" -> goodTokens.merge(userId, 1, Int::plus)
            "BUY_COUNT" -> goodTokens.merge(userId, (good["useCount"] as Number).toInt(), Int::plus)
        }
    }

    /** Every token handed out so far is out of date. */
    fun expireTokens() = synchronized(this) {
        tokens.replaceAll { _, token -> Token(token.userId, 0) }
    }

    fun user(id: Long) = synchronized(this) { users[id] }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/")
        if (path in failing) return MockResponse().setResponseCode(500)
        return try {
            when {
                path.startsWith("agreement/") -> MockResponse()
                    .setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>${if (path.contains("user")) "用户协议" else "隐私政策"}</h1></body></html>")
                path.startsWith("download/") -> MockResponse().setBody(Buffer().write(ByteArray(64 * 1024) { it.toByte() }))
                else -> api(request, path, Call(request))
            }
        } catch (e: Rejected) {
            e.response
        }
    }

    private class Rejected(val response: MockResponse) : Exception()

    private fun ok(data: Any?) = MockResponse().setHeader("Content-Type", "application/json")
        .setBody(json.toJson(mapOf("code" to 200, "msg" to "ok", "data" to data)))

    private fun rule(message: String): Nothing = throw Rejected(
        MockResponse().setHeader("Content-Type", "application/json")
            .setBody(json.toJson(mapOf("code" to 400, "msg" to message)))
    )

    private inner class Call(val request: RecordedRequest) {
        @Suppress("UNCHECKED_CAST")
        val body: Map<String, Any?> by lazy {
            json.fromJson(request.body.clone().readUtf8().ifEmpty { "{}" }) as? Map<String, Any?> ?: emptyMap()
        }
        val bodyValue: Any? by lazy { json.fromJson(request.body.clone().readUtf8().ifEmpty { "null" }) }

        fun query(name: String) = request.requestUrl!!.queryParameter(name)

        fun string(name: String) = body[name] as? String

        fun number(name: String) = (body[name] as? Number)?.toDouble()

        /** The signed-in user; 401 without a known token, 424 when it is out of date. */
        fun user(): User {
            val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
            val found = tokens[token] ?: throw Rejected(MockResponse().setResponseCode(401))
            if (found.expiresAt < System.currentTimeMillis()) throw Rejected(MockResponse().setResponseCode(424))
            return users.getValue(found.userId)
        }

        /** The device, from the encrypted deviceNum header. */
        fun device(): String = des(Cipher.DECRYPT_MODE, request.getHeader("deviceNum")!!)
    }

    private fun api(request: RecordedRequest, path: String, call: Call): MockResponse {
        if (listOf("appId", "channel", "versionCode", "deviceNum").any { request.getHeader(it).isNullOrEmpty() }) {
            rule("缺少公共请求头")
        }
        return when (path) {
            "user/login" -> ok(login(call))
            "user/phone-code" -> {
                val phone = call.string("phoneNum")!!
                if (!Regex("^1[3-9]\\d{9}$").matches(phone)) rule("手机号格式不正确")
                val uuid = UUID.randomUUID().toString()
                val code = (100000 + Random.nextInt(900000)).toString()
                phoneCodes[uuid] = phone to code
                sentCodes[phone] = code
                ok(mapOf("uuid" to uuid))
            }
            "user/phone-code-login" -> {
                val phone = call.string("openid")!!
                if (phoneCodes.remove(call.string("uuid")) != (phone to call.string("phoneCode"))) rule("验证码错误")
                ok(signIn("phone:$phone", call.device(), "PHONE"))
            }
            "user/phone-one-key-login" -> {
                if (request.getHeader("verify").isNullOrEmpty()) rule("一键登录校验失败")
                ok(signIn("phone-token:${call.string("thirdId")}", call.device(), "PHONE"))
            }
            "user/refresh-token" -> {
                val userId = refreshTokens.remove(call.query("refreshToken"))
                    ?: throw Rejected(MockResponse().setResponseCode(401))
                ok(tokensFor(userId))
            }
            "user/logout" -> {
                call.user()
                tokens.remove(request.getHeader("Authorization")!!.removePrefix("Bearer "))
                ok(null)
            }
            "user/info" -> ok(userJson(call.user()))
            "user/last-login" -> {
                val device = String(Base64.getDecoder().decode(call.query("device")!!))
                ok(mapOf("authType" to lastLogin[device]))
            }
            "user/bind" -> {
                val user = call.user()
                val identity = "openid:${call.string("loginType") ?: call.string("type")}:${call.string("openid") ?: call.string("id")}"
                val owner = identities[identity]
                if (owner != null && owner != user.id) return ok(mapOf("status" to 1))
                identities[identity] = user.id
                ok(mapOf("status" to 0))
            }
            "good/list" -> {
                call.user()
                ok(goodsOf(call.query("goodType") ?: "VIP"))
            }
            "good/list-without-token" -> ok(goodsOf(call.query("goodType")!!))
            "good/first-discount" -> {
                val user = call.user()
                val paidBefore = orderList.any { it.userId == user.id && it.paid }
                @Suppress("UNCHECKED_CAST")
                val ids = (call.bodyValue as List<Number>).map { it.toLong() }
                ok(if (paidBefore) emptyList() else ids.filter { id -> goods.any { id(it) == id && it["discountPrice"] != null } })
            }
            "good/token" -> ok(mapOf("count" to (goodTokens[call.user().id] ?: 0)))
            "good/token/consume" -> {
                val user = call.user()
                val count = goodTokens[user.id] ?: 0
                if (count <= 0) rule("次数不足")
                goodTokens[user.id] = count - 1
                ok(null)
            }
            "pay/alipay/order", "pay/alipay/pay-sign" -> ok(mapOf("body" to alipayBody(order(call, "ALIPAY", call.user()))))
            "pay/alipay/order-without-token" -> ok(mapOf("body" to alipayBody(order(call, "ALIPAY", null))))
            "pay/alipay/sign" -> {
                val order = order(call, "ALIPAY_SIGN", call.user())
                val recordId = signRecords.size + 1L
                signRecords[recordId] = order.outTradeNo
                ok(mapOf("sign" to "alipays://platformapi/startapp?appId=60000157&orderStr=${order.outTradeNo}", "recordId" to recordId))
            }
            "pay/wechat/order" -> ok(wechatOrder(order(call, "WECHAT", call.user())))
            "pay/wechat/order-without-token" -> ok(wechatOrder(order(call, "WECHAT", null)))
            "pay/fuiou/order" -> {
                val order = order(call, call.string("payType") ?: "FUIOU_PAY", call.user())
                ok(mapOf("orderId" to order.outTradeNo, "payInfo" to "fuiou:${order.outTradeNo}"))
            }
            "pay/huifu/order" -> {
                val order = order(call, call.string("paytypes") ?: call.string("payType") ?: "HUIFU", call.user())
                ok(mapOf("transAmt" to order.amount, "orderId" to order.outTradeNo, "originalId" to "gh_stand_in",
                    "path" to "pages/pay/index?orderId=${order.outTradeNo}"))
            }
            "pay/order/status" -> {
                val user = call.user()
                ok(orderList.any { it.outTradeNo == call.query("outTradeNo") && it.userId == user.id && it.paid })
            }
            "pay/order/status-without-token" -> {
                val order = orderList.firstOrNull { it.outTradeNo == call.query("outTradeNo") } ?: rule("订单不存在")
                ok(mapOf("outTradeNo" to order.outTradeNo, "paid" to order.paid))
            }
            "pay-centre/app/huifu-pay/alipay-native" -> {
                call.user()
                val order = orderList.firstOrNull { it.outTradeNo == call.string("outTradeNo") } ?: rule("订单不存在")
                ok("https://qr.alipay.com/${order.outTradeNo}")
            }
            "app/update" -> ok(updateInfo)
            "app/ad-config" -> ok(adConfig)
            "app/search-ad-config" -> ok(searchAdConfig)
            "app/shield-device" -> ok(record("shield", call.body))
            "app/email" -> ok(email)
            "app/vip-agreement" -> ok(vipAgreement)
            "app/praise-template" -> ok(praiseTemplate)
            "app/praise-record" -> ok(record("praise", call.body).let { null })
            "app/feedback" -> {
                if (call.string("content").isNullOrEmpty()) rule("反馈内容不能为空")
                record("feedback", call.body)
                ok(null)
            }
            "statistics/upload" -> ok(record("statistics", call.bodyValue).let { null })
            "statistics/ab-test" -> ok(record("abTest", call.body).let { null })
            else -> when {
                path.startsWith("good/") -> ok(goods.firstOrNull { id(it) == path.removePrefix("good/").toLong() })
                path.startsWith("pay/alipay/sign/") ->
                    ok(mapOf("outTradeNo" to signRecords[path.removePrefix("pay/alipay/sign/").toLong()]))
                path.startsWith("statistics/event/") ->
                    ok(record("event", mapOf("type" to path.removePrefix("statistics/event/"), "req" to call.body)).let { null })
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private fun record(kind: String, value: Any?): Boolean {
        received.getOrPut(kind) { mutableListOf() } += value
        return true
    }

    private fun login(call: Call): Map<String, Any?> {
        val type = call.string("type") ?: call.string("login_type") ?: rule("未知的登录方式")
        if (type == "DEVICE_NUM") {
            val device = String(Base64.getDecoder().decode(call.string("imei")!!))
            val sign = md5("type=DEVICE_NUM" + "packetSha=" + call.string("packetSha") + "loginId=" + device +
                "timeStamp=" + call.number("timeStamp")!!.toLong())
            if (sign != call.string("sign")) rule("签名错误")
            return signIn("device:$device", device, type)
        }
        val openid = call.string("openid") ?: rule("缺少openid")
        return signIn("openid:$type:$openid", call.device(), type, call.string("nickname"), call.string("headimgurl"))
    }

    private fun signIn(identity: String, device: String, type: String, nickName: String? = null, avatar: String? = null): Map<String, Any?> {
        val id = identities.getOrPut(identity) { (users.size + 1L).also { users[it] = User(it) } }
        val user = users.getValue(id)
        nickName?.takeIf { it.isNotEmpty() }?.let { user.nickName = it }
        avatar?.takeIf { it.isNotEmpty() }?.let { user.avatarUrl = it }
        lastLogin[device] = type
        return tokensFor(id) + ("user_info" to userJson(user))
    }

    private fun tokensFor(userId: Long): Map<String, Any?> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[access] = Token(userId, System.currentTimeMillis() + tokenLifetimeSeconds * 1000)
        refreshTokens[refresh] = userId
        return mapOf("access_token" to access, "token_type" to "Bearer", "refresh_token" to refresh, "expires_in" to tokenLifetimeSeconds)
    }

    private fun userJson(user: User) = mapOf(
        "id" to user.id, "packetId" to 1000 + user.id, "nickName" to user.nickName,
        "avatarUrl" to user.avatarUrl, "mStatus" to user.vip
    )

    private fun id(good: Map<String, Any?>) = (good["id"] as Number).toLong()

    private fun goodsOf(type: String) = goods.filter { it["type"] == type }.map { it - "type" }

    private fun order(call: Call, kind: String, user: User?): Order {
        val goodId = (call.number("goodsId") ?: call.number("goodId"))?.toLong()
        val amount = call.number("price") ?: call.number("fen") ?: call.number("promotionPrice")
            ?: goods.firstOrNull { id(it) == goodId }?.get("realPrice") as? Double ?: rule("缺少金额")
        val order = Order("T${System.nanoTime()}${orderList.size}", user?.id, kind, amount, goodId)
        orderList += order
        return order
    }

    private fun alipayBody(order: Order): String {
        val content = json.toJson(mapOf("out_trade_no" to order.outTradeNo, "total_amount" to "%.2f".format(order.amount),
            "subject" to "会员商品"))
        return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(content, "UTF-8") + "&charset=utf-8&sign=stand-in"
    }

    private fun wechatOrder(order: Order) = mapOf(
        "outTradeNo" to order.outTradeNo,
        "signMap" to mapOf(
            "appid" to "wx-stand-in", "partnerid" to "1900000109", "prepayid" to "wx${order.outTradeNo}",
            "nonceStr" to UUID.randomUUID().toString().take(16), "timeStamp" to (System.currentTimeMillis() / 1000).toString(),
            "package" to "Sign=WXPay", "sign" to md5(order.outTradeNo)
        )
    )

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The DES key the app and the backend share. */
    private fun des(mode: Int, text: String): String {
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("wlsa2023".toByteArray()))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, key) }
        return String(cipher.doFinal(Base64.getDecoder().decode(text)))
    }
}
