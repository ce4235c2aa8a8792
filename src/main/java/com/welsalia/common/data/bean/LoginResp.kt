package com.welsalia.common.data.bean

/**
 * What a login or token refresh returns: the token pair and, for a login, the user.
 */
data class LoginResp(
    val access_token: String,
    val token_type: String = "Bearer",
    val refresh_token: String,
    val expires_in: Long,
    val user_info: User? = null
)
