package fensalix.utils.stl10n

import java.util.Locale

/**
 * A language the app is translated into, named by its code ("en", "pt_BR").
 */
class SupportLanguage(val code: String) {

    val locale: Locale = code.split("_").let { Locale(it[0], if (it.size > 1) it[1] else "") }

    /** The language's name in itself, e.g. "français". */
    val displayName: String
        get() = locale.getDisplayName(locale)

    override fun equals(other: Any?): Boolean = other is SupportLanguage && code.equals(other.code, true)

    override fun hashCode(): Int = code.lowercase(Locale.ROOT).hashCode()

    override fun toString(): String = code

    companion object {
        /**
         * The supported language with this code, or null for a null or unsupported code.
         */
        fun fromCode(code: String?): SupportLanguage? =
            L10nConfig.supportedCodes.firstOrNull { it.equals(code, true) }?.let { SupportLanguage(it) }
    }
}
