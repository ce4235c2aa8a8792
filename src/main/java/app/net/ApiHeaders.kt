package app.net

/**
 * The map is shared and mutable. Entries added later apply to requests made after that.
 */
object ApiHeaders {
    /** Headers sent with every backend request; a null value is left out. */
    val COMMON_HEADERS: MutableMap<String, String?> = mutableMapOf()
}
