/*
 * Holds the auth type of the last login, which may be null.
 */
package com.welsalia.common.data.bean

data class LastLoginInfo(val authType: String?)
