package com.welsalia.common.net

/**
 * The envelope of every backend reply: [code] 200 is success and [data] the payload; any other
 * code is a failed rule, explained by [msg].
 */
data class AhzyCommonResponse(val code: Int, val msg: String? = null, val data: Any? = null)
