package com.welsalia.common.data.bean

/**
 * What a QQ or Huawei sign-in hands back.
 */
data class QqLoginInfoBean(
    val access_token: String? = null,
    val openid: String? = null,
    val unionid: String? = null,
    val nickname: String? = null,
    val figureurl_qq: String? = null,
    val appId: String? = null
)
