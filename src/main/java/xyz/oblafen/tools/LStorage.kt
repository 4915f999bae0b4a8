/*
 * Wraps one named private SharedPreferences file with boolean and long getters and setters. The
 * companion's init must run before any instance is built, because each store is opened as soon as
 * it is constructed.
 */
package xyz.oblafen.tools

import android.content.Context

/** Named key-value stores on the application's preferences; init() once with the application. */
class LStorage(name: String) {

    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    companion object {
        private lateinit var context: Context

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }
}
