package com.welsalia.base.util

import java.security.MessageDigest

object CodesUtils {
    /** The MD5 of the text's UTF-8 bytes, lower-case hex. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
