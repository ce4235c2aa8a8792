package com.welsalia.common.data.bean

/**
 * [status] 0 means the account was bound.
 */
data class BindAccountResp(val status: Int)
