/*
 * Checks that the trust manager has issuers and the socket factory has cipher suites. Hostname
 * verifiers must reject a host other than the one given, and reject pay.example when none is
 * given.
 */
package app.net

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SslUtilsTest {
    @Test
    fun trustManagerSocketFactoryAndHostnameVerifier() {
        assertTrue(getTrustManager().acceptedIssuers.isNotEmpty())
        assertTrue(getTrustSSLSocketFactory().supportedCipherSuites.isNotEmpty())
        assertFalse(getVerifyHostnameVerifier("pay.example").verify("other.example", null))
        assertFalse(getVerifyHostnameVerifier().verify("pay.example", null))
    }
}
