package com.welsalia.common.data.bean

/**
 * The stored token pair; [localExp] is when the access token expires, in epoch milliseconds of this
 * device.
 */
data class AuthTokenInfo(
    val access_token: String,
    val token_type: String,
    val refresh_token: String,
    val localExp: Long
) {
    /**
     * This is the header value form, e.g. "Bearer abc".
     */
    fun finalToken(): String = "$token_type $access_token"

    companion object {
        /**
         * expires_in is in seconds and becomes a device time, e.g. 7200 gives now + 7,200,000 ms.
         */
        fun copyFromLoginResp(resp: LoginResp) = AuthTokenInfo(
            resp.access_token,
            resp.token_type,
            resp.refresh_token,
            System.currentTimeMillis() + resp.expires_in * 1000
        )
    }
}
