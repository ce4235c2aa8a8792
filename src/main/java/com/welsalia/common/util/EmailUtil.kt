package com.welsalia.common.util

/**
 * Matching takes the whole string, so "+86 13800000000" or a trailing space fails.
 */
object EmailUtil {
    /** A mainland mobile number: 11 digits from 13x to 19x. */
    fun checkPhoneNum(phone: String) = Regex("^1[3-9]\\d{9}$").matches(phone)
}
