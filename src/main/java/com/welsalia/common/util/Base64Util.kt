/*
 * Encodes a string's UTF-8 bytes as single-line Base64.
 */
package com.welsalia.common.util

import android.util.Base64

object Base64Util {
    fun base64(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
}

fun String.base64() = Base64Util.base64(this)
