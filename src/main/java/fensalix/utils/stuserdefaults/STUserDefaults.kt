package fensalix.utils.stuserdefaults

import android.content.Context

/**
 * The same store as UserDefault, with one overloaded get/set per value type.
 */
object STUserDefaults {
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Int): Int = UserDefault.getInt(context, key, defaultValue)

    @JvmStatic
    fun get(context: Context, key: String, defaultValue: String): String = UserDefault.getString(context, key, defaultValue)

    @JvmStatic
    fun set(context: Context, key: String, value: Int) = UserDefault.putInt(context, key, value)
}
