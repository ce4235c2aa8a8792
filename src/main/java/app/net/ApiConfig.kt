package app.net

/**
 * Where the backend is. Scheme, domain and port are settings: the system properties api.schema,
 * api.domain and api.port override the defaults, so a run can point the app at another server.
 */
object ApiConfig {
    val API_SCHEMA: String get() = System.getProperty("api.schema") ?: "https"
    val API_DOMAIN: String get() = System.getProperty("api.domain") ?: "app-api.example"
    val API_PORT: String get() = System.getProperty("api.port") ?: "443"

    /**
     * The getters read the properties on each access, so a property set later changes URLs built
     * afterwards. A Retrofit that is already built keeps its base URL.
     */
    val baseUrl get() = "$API_SCHEMA://$API_DOMAIN:$API_PORT/"

    val userUrl get() = "${baseUrl}agreement/user.html"
    val privacyUrl get() = "${baseUrl}agreement/privacy.html"
}
