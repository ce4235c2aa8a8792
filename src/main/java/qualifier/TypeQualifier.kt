/*
 * Qualifier keyed by a class's full name from TypeNames, printed quoted.
 */
package qualifier

import kotlin.reflect.KClass
import typeinfo.TypeNames

/**
 * Definition Qualifier from a Class
 *
 */
data class TypeQualifier(val type: KClass<*>) : Qualifier {
    override val value: String = TypeNames.getFullName(type)

    override fun toString(): String = "q:'$value'"
}
