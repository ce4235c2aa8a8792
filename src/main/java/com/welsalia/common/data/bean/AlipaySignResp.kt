package com.welsalia.common.data.bean

/**
 * [sign] is the Alipay sign-up link; [recordId] names the sign-up record.
 */
data class AlipaySignResp(val sign: String, val recordId: Long?)
