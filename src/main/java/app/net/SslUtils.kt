/*
 * Builds TLS pieces from the platform defaults: an X509 trust manager, an SSL socket factory that
 * uses it, and hostname verifiers.
 */
package app.net

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

fun getTrustManager(): X509TrustManager {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the system's default trusted certificates. first()
    // throws if no X509TrustManager is returned.
    factory.init(null as KeyStore?)
    return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
}

/**
 * 获取这个SSLSocketFactory
 */
fun getTrustSSLSocketFactory(): SSLSocketFactory {
    return try {
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf<TrustManager>(getTrustManager()), SecureRandom())
        sslContext.socketFactory
    } catch (e: Exception) {
        // Checked exceptions from getInstance or init surface here as an unchecked
        // RuntimeException.
        throw RuntimeException(e)
    }
}

/**
 * Accepts a host only if it exactly equals one listed name and also passes the default check. For
 * example, a subdomain of ApiConfig.API_DOMAIN is rejected unless it is listed itself.
 */
fun getVerifyHostnameVerifier(vararg hosts: String = arrayOf(ApiConfig.API_DOMAIN)) = HostnameVerifier { hostname, session ->
    hosts.contains(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}

/**
 * Applies only the default platform check, with no list of hosts.
 */
fun getWithoutVerifyHostnameVerifier() = HostnameVerifier { hostname, session ->
    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}
