package com.welsalia.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Starts a fragment page: the fragment, with the data given, in a host activity of its own.
 */
class ActivityLauncher private constructor(private val from: Any) {
    private val data = Bundle()

    fun withData(key: String, value: Boolean) = apply { data.putBoolean(key, value) }

    fun startFragment(fragment: Class<out Fragment>) {
        val context = when (from) {
            is Fragment -> from.requireContext()
            is Context -> from
            else -> throw IllegalArgumentException("cannot start a page from $from")
        }
        context.startActivity(fragmentIntent(context, fragment, data))
    }

    companion object {
        private const val FRAGMENT = "activity_launcher_fragment"

        fun create(from: Any) = ActivityLauncher(from)

        /** The intent that shows [fragment] with [args] as its arguments. */
        fun fragmentIntent(context: Context, fragment: Class<out Fragment>, args: Bundle?): Intent =
            Intent(context, FragmentHostActivity::class.java)
                .putExtras(args ?: Bundle())
                .putExtra(FRAGMENT, fragment.name)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }

    class FragmentHostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(FRAGMENT)!!)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        }
    }
}
