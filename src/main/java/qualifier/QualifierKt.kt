package qualifier

import java.util.Locale

/**
 * Shorthand for named(name); both wrap the string unchanged.
 */
fun _q(name: String) = StringQualifier(name)

inline fun <reified T : Any> _q() = TypeQualifier(T::class)

/**
 * Uses the constant's toString lower-cased with the root locale, so the result is the same in
 * every locale.
 */
fun <E: Enum<E>>named(enum: Enum<E>): Qualifier = enum.qualifier

fun named(
    name: String
): StringQualifier = StringQualifier(name)

inline fun <reified T : Any> named(): TypeQualifier = TypeQualifier(T::class)

fun <E: Enum<E>>qualifier(enum: Enum<E>): Qualifier = enum.qualifier

fun qualifier(
    name: String
): StringQualifier = StringQualifier(name)

inline fun <reified T : Any> qualifier(): TypeQualifier = TypeQualifier(T::class)

/**
 * Qualifier named after the enum constant, lower-cased with the root locale
 */
val <E: Enum<E>> Enum<E>.qualifier: Qualifier
    get() = StringQualifier(this.toString().lowercase(Locale.ROOT))
