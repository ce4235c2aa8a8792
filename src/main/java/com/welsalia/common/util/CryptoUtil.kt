/*
 * DES-encrypts text in ECB mode with PKCS5 padding under a fixed key and returns the ciphertext as
 * single-line Base64.
 */
package com.welsalia.common.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * DES (ECB, PKCS5) with the key the backend shares, Base64 out.
 */
object CryptoUtil {
    private const val KEY = "wlsa2023"

    fun desEncrypt(text: String): String {
        // DESKeySpec takes the first 8 key bytes and throws if there are fewer.
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(KEY.toByteArray()))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
