/*
 * Shows short or long toasts from a Context or from a Fragment; the Fragment form throws if the
 * fragment has no context.
 */
package toast

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

object ToastUtil {
    fun toast(context: Context, message: String) = context.toast(message)

    fun toast(fragment: Fragment, message: String) = fragment.requireContext().toast(message)
}

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.longToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
