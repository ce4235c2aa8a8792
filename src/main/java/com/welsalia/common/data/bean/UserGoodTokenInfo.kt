package com.welsalia.common.data.bean

/**
 * How many uses of a pay-per-use good the user has left.
 */
data class UserGoodTokenInfo(val count: Int)
