/*
 * Reads and writes one private SharedPreferences file, looked up through prefs in every call, so
 * these methods and the wrappers in this package share the same entries. Each typed read fetches
 * the whole map with all and picks the entry by its runtime type. It widens or parses the entry
 * where it can and otherwise falls back to the caller's default. Writes go through an editor
 * committed with apply, and each set method just forwards to the matching put method.
 */
package fensalix.utils.stuserdefaults

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store. Cloud config values arrive as text, so a typed read also accepts a
 * stored text that parses as that type; anything else gives the default.
 */
class UserDefault {
    companion object {
        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)

        /**
         * For example, text ' TRUE ' trims and lowercases to 'true' and gives true, and '0' gives
         * false. Text 'yes', or a stored Int, gives the default.
         */
        fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
            when (val v = prefs(context).all[key]) {
                is Boolean -> v
                is String -> v.trim().lowercase().let { if (it == "true" || it == "1") true else if (it == "false" || it == "0") false else defaultValue }
                else -> defaultValue
            }

        /**
         * A stored Long is narrowed with toInt. Text '42 ' parses to 42, while '4.2' or a stored
         * Float falls back to the default.
         */
        fun getInt(context: Context, key: String, defaultValue: Int): Int =
            when (val v = prefs(context).all[key]) {
                is Int -> v
                is Long -> v.toInt()
                is String -> v.trim().toIntOrNull() ?: defaultValue
                else -> defaultValue
            }

        /**
         * A stored Int widens to Long, and text is parsed as in getInt, so '7' gives 7 and 'x' the
         * default.
         */
        fun getLong(context: Context, key: String, defaultValue: Long): Long =
            when (val v = prefs(context).all[key]) {
                is Long -> v
                is Int -> v.toLong()
                is String -> v.trim().toLongOrNull() ?: defaultValue
                else -> defaultValue
            }

        /**
         * Any stored type is turned into text, so an Int 3 reads as '3' and a Boolean as 'true';
         * an absent key gives the default.
         */
        fun getString(context: Context, key: String, defaultValue: String): String =
            prefs(context).all[key]?.toString() ?: defaultValue

        /**
         * apply updates the in-memory map at once and writes to disk in the background, so a read
         * right after sees the new value.
         */
        fun putBoolean(context: Context, key: String, value: Boolean) =
            prefs(context).edit().putBoolean(key, value).apply()

        fun putInt(context: Context, key: String, value: Int) =
            prefs(context).edit().putInt(key, value).apply()

        fun putLong(context: Context, key: String, value: Long) =
            prefs(context).edit().putLong(key, value).apply()

        fun putString(context: Context, key: String, value: String) =
            prefs(context).edit().putString(key, value).apply()

        fun setBoolean(context: Context, key: String, value: Boolean) = putBoolean(context, key, value)

        fun setInt(context: Context, key: String, value: Int) = putInt(context, key, value)

        fun setLong(context: Context, key: String, value: Long) = putLong(context, key, value)

        fun setString(context: Context, key: String, value: String) = putString(context, key, value)

        /**
         * Once removed, every typed read of the key returns its default.
         */
        fun remove(context: Context, key: String) =
            prefs(context).edit().remove(key).apply()
    }
}
