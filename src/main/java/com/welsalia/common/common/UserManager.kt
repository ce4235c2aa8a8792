package com.welsalia.common.common

import android.app.Application
import android.content.Context
import android.os.Looper
import com.welsalia.common.data.bean.AhzyGlobalLiveData
import com.welsalia.common.data.bean.AuthTokenInfo
import com.welsalia.common.data.bean.User
import json.MoshiHolder
import sp.SpUtils
import sp.spGetInt
import sp.spGetString

/**
 * The signed-in user and token, the privacy agreement, and the user's pay and ad values, kept on
 * this device.
 */
object UserManager {
    private val userAdapter = MoshiHolder.moshi.adapter(User::class.java)
    private val tokenAdapter = MoshiHolder.moshi.adapter(AuthTokenInfo::class.java)

    /**
     * The empty string that logout writes reads back as no user.
     */
    fun getUser(context: Context): User? =
        context.spGetString("ahzy_user")?.takeIf { it.isNotEmpty() }?.let { userAdapter.fromJson(it) }

    fun setUser(context: Context, user: User) {
        // The user is stored before it is published, so observers that read storage find the new
        // user.
        SpUtils.spPutCommit(context, "ahzy_user", userAdapter.toJson(user))
        publish(user)
    }

    fun setUser(context: Context, user: User, authTokenInfo: AuthTokenInfo) {
        // The token is stored first, so when the user is published its token is already there.
        setAuthTokenInfo(context, authTokenInfo)
        setUser(context, user)
    }

    fun getAuthTokenInfo(context: Context): AuthTokenInfo? =
        context.spGetString("ahzy_token")?.takeIf { it.isNotEmpty() }?.let { tokenAdapter.fromJson(it) }

    fun setAuthTokenInfo(context: Context, authTokenInfo: AuthTokenInfo) {
        SpUtils.spPutCommit(context, "ahzy_token", tokenAdapter.toJson(authTokenInfo))
    }

    fun logout(context: Context) {
        // Logout writes empty strings rather than removing the keys; the getters read "" as null.
        SpUtils.spPutCommit(context, "ahzy_user", "")
        SpUtils.spPutCommit(context, "ahzy_token", "")
        publish(null)
    }

    /** True for the first login on this device, false from then on. */
    fun isFirstLogin(context: Context) = firstTime(context, "ahzy_logged_in")

    /** True for the first payment on this device, false from then on. */
    fun isFirstPay(app: Application) = firstTime(app, "ahzy_paid")

    /**
     * Only the value 1 counts as agreed. Nothing in this object clears it.
     */
    fun isAgreement(app: Application) = app.spGetInt("ahzy_agreement") == 1

    fun setAgreement(context: Context) {
        SpUtils.spPutCommit(context, "ahzy_agreement", 1)
    }

    /** Adds a payment in fen and gives the paid total. */
    fun addPayLtv(app: Application, payAmount: Int): Int {
        // The total is kept in fen, e.g. a stored 1990 plus 990 gives 2980.
        val total = app.spGetInt("ahzy_pay_ltv") + payAmount
        SpUtils.spPutCommit(app, "ahzy_pay_ltv", total)
        return total
    }

    /** Adds ad revenue and gives the ad total. */
    fun addAdLtv(app: Application, adLtv: Float): Float {
        val total = storedAdLtv(app) + adLtv
        // The ad total is stored as text; a value that cannot be parsed reads back as 0.
        SpUtils.spPutCommit(app, "ahzy_ad_ltv", total.toString())
        return total
    }

    /** The paid total and the ad total together. */
    fun getTotalLtv(app: Application): Float = app.spGetInt("ahzy_pay_ltv") + storedAdLtv(app)

    private fun storedAdLtv(app: Application): Float =
        app.spGetString("ahzy_ad_ltv")?.toFloatOrNull() ?: 0f

    private fun firstTime(context: Context, key: String): Boolean {
        // The flag is set by the same call that returns true, so merely asking uses up the first
        // time.
        if (context.spGetInt(key) == 1) return false
        SpUtils.spPutCommit(context, key, 1)
        return true
    }

    private fun publish(user: User?) {
        // setValue is allowed only on the main thread. postValue delivers later, and of several
        // quick posts only the last may arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AhzyGlobalLiveData.oAhzyUserLiveData.value = user
        } else {
            AhzyGlobalLiveData.oAhzyUserLiveData.postValue(user)
        }
    }
}
