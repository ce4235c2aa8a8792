package com.welsalia.common.data.bean

/**
 * One login request for every login kind; each kind fills the fields it sends.
 */
data class LoginReq(
    val access_token: String? = null,
    val app_install_channel: String? = null,
    val app_unique_code: String? = null,
    val openid: String? = null,
    val packetSha: String? = null,
    val login_type: String? = null,
    val unionid: String? = null,
    val versionCode: Int? = null,
    val nickname: String? = null,
    val headimgurl: String? = null,
    val phoneCode: String? = null,
    val uuid: String? = null,
    val appId: String? = null,
    val source_channel: String? = null,
    val android_id: String? = null,
    val packet_sha: String? = null,
    val union_id: String? = null,
    val version_code: Int? = null,
    val wx_app_id: String? = null,
    val thirdId: String? = null,
    val channelId: String? = null,
    val device: String? = null,
    val loginType: String? = null,
    val sign: String? = null,
    val channel: String? = null,
    val imei: String? = null,
    val androidId: String? = null,
    val type: String? = null,
    val version: Int? = null,
    val timeStamp: Long? = null
)
