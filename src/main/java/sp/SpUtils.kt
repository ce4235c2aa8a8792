/*
 * Reads and writes string, int and long values in one private SharedPreferences file, ahzy_sp. The
 * same operations are offered as SpUtils methods for callers holding a Context or a Fragment, and
 * as Context extensions. The commit variants return whether the write was stored.
 */
package sp

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment

/**
 * The app's one SharedPreferences file. Commit writes before returning, apply in the background.
 */
object SpUtils {
    fun spPutCommit(context: Context, key: String, value: String) =
        context.sp().edit().putString(key, value).commit()

    fun spPutCommit(context: Context, key: String, value: Int) =
        context.sp().edit().putInt(key, value).commit()

    /**
     * requireContext throws IllegalStateException when the fragment is not attached.
     */
    fun spPutCommit(fragment: Fragment, key: String, value: String) =
        spPutCommit(fragment.requireContext(), key, value)

    fun spGetString(context: Context, key: String, default: String? = null): String? =
        context.sp().getString(key, default)

    fun spGetString(fragment: Fragment, key: String, default: String? = null): String? =
        spGetString(fragment.requireContext(), key, default)

    fun spPutApply(context: Context, key: String, value: String) = context.spPutApply(key, value)

    /**
     * Gives 0 when the key is absent.
     */
    fun spGetInt(context: Context, key: String): Int = context.spGetInt(key)
}

/**
 * Every helper goes through this, so all keys share one file. Reading a key with the wrong type,
 * such as an int stored as a string, throws ClassCastException.
 */
private fun Context.sp(): SharedPreferences = getSharedPreferences("ahzy_sp", Context.MODE_PRIVATE)

/**
 * Gives null when the key is absent.
 */
fun Context.spGetString(key: String): String? = sp().getString(key, null)

fun Context.spGetInt(key: String): Int = sp().getInt(key, 0)

fun Context.spGetLong(key: String, default: Long): Long = sp().getLong(key, default)

fun Context.spPutApply(key: String, value: String) = sp().edit().putString(key, value).apply()

fun Context.spPutApply(key: String, value: Int) = sp().edit().putInt(key, value).apply()

fun Context.spPutApply(key: String, value: Long) = sp().edit().putLong(key, value).apply()
