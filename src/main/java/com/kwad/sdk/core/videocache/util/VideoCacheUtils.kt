package com.kwad.sdk.core.videocache.util

import android.util.Base64
import android.util.SparseArray
import com.bytedance.sdk.openadsdk.yk.yo
import com.tencent.mm.opensdk.utils.Log
import com.tencent.open.utils.m_2
import com.umeng.commonsdk.debug.UMLogUtils
import java.io.File
import java.util.function.Function
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlinx.coroutines.flow.noImpl
import org.json.JSONObject
import org.koin.core.scope.Scope

fun addKoinDefinition(holder: f4.a_2, definition: c4.a_2<out Any?>, viewModelDefinition: c4.a_2<*>) {
    f4.b_2.addDefinition(holder.getDefinitions(), definition)
    y3.a_2.setIsViewModel(viewModelDefinition)
}

fun logError(e: Exception, builder: StringBuilder, tag: String) {
    builder.append(e.message)
    Log.e(tag, builder.toString())
}

fun appendBase64(input: String, flags: Int, builder: StringBuilder, buffer: StringBuffer) {
    // The whole builder, including earlier contents, is copied into buffer. Base64.DEFAULT adds
    // line breaks and a trailing newline, and NO_WRAP omits them.
    builder.append(Base64.encodeToString(m_2.j(input), flags))
    buffer.append(builder.toString())
}

fun getBooleanFlag(field: Flags.BooleanFlagField, index: Int, name: String): Boolean {
    return field.get(index)
}

fun sequenceLength(sequence: CharSequence, sequenceName: String, function: Function1<*, *>, functionName: String): Int {
    return sequence.length
}

fun optIntOrParse(s: String, json: JSONObject, key: String): Int {
    // The fallback is parsed before the lookup, so a non-numeric s throws NumberFormatException
    // even when key exists.
    return json.optInt(key, Integer(s).toInt())
}

fun addUInt(ui: UInt, i: Int): UInt {
    // A negative i wraps on conversion, so this subtracts modulo 2^32: 5u with -1 gives 4u.
    return ui + i.toUInt()
}

fun rangeEndPlus(range: IntRange, i: Int): Int {
    // Int overflow wraps silently.
    return range.endInclusive + i
}

fun buildSparseArray(i: Int, clazz: Class<*>): SparseArray<*> {
    return yo.b().b(i).b(clazz).iz()
}

fun applyBuiltResult(i: Int, clazz: Class<*>, function: Function<Any?, Any?>): Any? {
    return function.apply(yo.b().b(i).b(clazz).iz())
}

fun getFromScope(markerId: Int, markerName: String, clazz: Class<*>, scope: Scope, qualifier: h4.a_2?, function: Function0<*>): Any? {
    return scope.get(clazz.kotlin, qualifier, function)
}

fun invokeCharAt(sequence: CharSequence, index: Int, function: Function1<Char, Any?>): Any? {
    // An out-of-range index throws before function runs. The same holds for the unsigned array
    // variants below.
    return function.invoke(sequence[index])
}

fun invokeUByte(bytes: UByteArray, index: Int, function: Function1<UByte, Any?>): Any? {
    return function.invoke(bytes[index])
}

fun invokeUInt(ints: UIntArray, index: Int, function: Function1<UInt, Any?>): Any? {
    return function.invoke(ints[index])
}

fun invokeULong(longs: ULongArray, index: Int, function: Function1<ULong, Any?>): Any? {
    return function.invoke(longs[index])
}

fun invokeUShort(shorts: UShortArray, index: Int, function: Function1<UShort, Any?>): Any? {
    return function.invoke(shorts[index])
}

fun appendClassName(number: Number, suffix: String): String {
    // Int arguments arrive boxed, so 7 with "!" gives "java.lang.Integer!".
    return number.javaClass.name + suffix
}

fun buildFilePath(prefix: String, file: File, suffix: String): String {
    // The File contributes its path as constructed, not an absolute path.
    return StringBuilder(prefix).append(file).append(suffix).toString()
}

fun appendUrl(url: String, builder: StringBuilder): String {
    builder.append(UMLogUtils.makeUrl(url))
    return builder.toString()
}

/**
 * Returns everything in builder, not only the two appended values.
 */
fun appendLongAndChar(builder: StringBuilder, value: Long, ch: Char): String {
    builder.append(value)
    builder.append(ch)
    return builder.toString()
}

fun buildTypeString(prefix: String, marker: SimpleTypeMarker, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(marker).append(suffix)
}

fun putNewLinkedList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any> {
    val list = ArrayList<Any>()
    // An existing entry for key is replaced and its old list dropped. The key keeps its original
    // insertion position.
    map.put(key, list)
    return list
}

fun putNewList(map: MutableMap<Any?, Any>, key: Any?): ArrayList<Any> {
    val list = ArrayList<Any>()
    map.put(key, list)
    return list
}

fun iteratorOf(iterable: Iterable<*>, iterableName: String, function: Function1<*, *>, functionName: String): Iterator<*> {
    return iterable.iterator()
}

fun sequenceIteratorOf(sequence: Sequence<*>, sequenceName: String, function: Function1<*, *>, functionName: String): Iterator<*> {
    return sequence.iterator()
}

fun noImplementation(): KotlinNothingValueException {
    // noImpl returns Nothing, so it never returns normally and callers get its exception.
    noImpl()
    return KotlinNothingValueException()
}

fun intRangeIterator(start: Int, end: Int): IntIterator {
    // Both ends are inclusive: (1, 3) yields 1, 2, 3. A start above end yields nothing.
    return IntRange(start, end).iterator()
}

fun childFqName(identifier: String, name: FqName, childDescription: String): FqName {
    return name.child(Name.identifier(identifier))
}

fun notifyError(code: Int, message: String, detail: String, listener: com.tencent.tauth.c) {
    listener.onError(com.tencent.tauth.e(code, message, detail))
}

fun logHexValue(value: Int, builder: StringBuilder, tag: String) {
    // Negative values print as unsigned hex: -1 becomes ffffffff.
    builder.append(Integer.toHexString(value))
    com.kwad.sdk.core.d.c.d(tag, builder.toString())
}
