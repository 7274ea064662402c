package fensalix.utils.stuserdefaults

import android.content.Context

/** Reads a key's boolean, or its own default value when nothing is stored. */
fun getBooleanValue(access: IQuickAccess, context: Context): Boolean =
    UserDefault.getBoolean(context, access.key, access.value as Boolean)

/** Reads a key's text, or its own default value when nothing is stored. */
fun getStringValue(access: IQuickAccess, context: Context): String =
    UserDefault.getString(context, access.key, access.value.toString())

fun IQuickAccess.readString(context: Context): String = getStringValue(this, context)

fun IQuickAccess.writeString(context: Context, value: String) =
    UserDefault.putString(context, key, value)
