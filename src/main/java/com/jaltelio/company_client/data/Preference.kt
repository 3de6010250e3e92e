package com.jaltelio.company_client.data

import android.content.Context
import android.content.SharedPreferences
import com.jaltelio.company_client.MyApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps a String, Int or Boolean in the app's SharedPreferences under [key],
 * reading [default] while nothing is stored.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "company_client"

        /**
         * Opened on first use, which needs MyApplication.context set.
         */
        private val prefs: SharedPreferences by lazy {
            MyApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }

        /** Removes every stored value; each property then reads its default again. */
        fun clearPreference() {
            // apply writes in the background.
            prefs.edit().clear().apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The stored type follows default, not T. A null default always throws.
        when (default) {
            is String -> getString(key, default)
            is Int -> getInt(key, default)
            is Boolean -> getBoolean(key, default)
            else -> throw IllegalArgumentException("Preference type not supported: $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // An unsupported type throws before apply, so nothing is written.
        with(prefs.edit()) {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw IllegalArgumentException("Preference type not supported: $key")
            }
        }.apply()
    }
}
