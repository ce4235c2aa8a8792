/*
 * Request for binding an account; every field is optional and defaults to null, so callers fill
 * only what they send.
 */
package com.welsalia.common.data.bean

data class BindAccountReq(
    val openid: String? = null,
    val loginType: String? = null,
    val nickName: String? = null,
    val avatarUrl: String? = null,
    val packetsha: String? = null,
    val accessToken: String? = null,
    val appId: String? = null,
    val id: String? = null,
    val type: String? = null,
    val packetSha: String? = null
)
