/*
 * Qualifier whose value and string form are the given name.
 */
package qualifier

data class StringQualifier(override val value: String) : Qualifier {
    override fun toString(): String = value
}
