package app.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store, kept in SharedPreferences; Application calls init at start.
 */
object UserStore {
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences("user_store", Context.MODE_PRIVATE)
    }

    operator fun get(key: String): Any? = prefs.all[key]

    /** Stores a String, Boolean, Int, Long or Float; null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String): String? = prefs.all[key]?.toString()

    fun putString(key: String, value: String?) = put(key, value)

    fun remove(key: String) = put(key, null)
}
