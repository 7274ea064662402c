/*
 * Forwards each call to UserDefault's companion, choosing the read by the type of the default and
 * the write by the type of the value; @JvmStatic lets Java call them as static methods.
 */
package fensalix.utils.stuserdefaults

import android.content.Context

/**
 * The same store as UserDefault, with one overloaded get/put per value type.
 */
object UserDefaults {
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Boolean): Boolean = UserDefault.getBoolean(context, key, defaultValue)

    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Int): Int = UserDefault.getInt(context, key, defaultValue)

    /**
     * Returns any stored value as text, not only stored strings.
     */
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: String): String = UserDefault.getString(context, key, defaultValue)

    @JvmStatic
    fun put(context: Context, key: String, value: Boolean) = UserDefault.putBoolean(context, key, value)

    @JvmStatic
    fun put(context: Context, key: String, value: Long) = UserDefault.putLong(context, key, value)
}
