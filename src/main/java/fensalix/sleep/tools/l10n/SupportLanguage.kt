/*
 * Wraps a Locale for one supported language and gives its display name. It also converts to and
 * from JSON with Gson, and two instances are equal when their locale strings match, ignoring case.
 */
package fensalix.sleep.tools.l10n

import com.google.gson.Gson

import java.util.Locale

class SupportLanguage(lang: String, region: String) {

    private var locale: Locale = Locale(lang, region)

    constructor(lang: String) : this(lang, "")

    fun displayName(tgtLocale: Locale): String {
        // A Chinese locale shown in its own locale gets a fixed native name chosen by region. Any
        // other pair uses Locale.getDisplayName.
        return if (locale == tgtLocale && locale.language.equals("zh", true)) {
            if (locale.country.equals("cn", true)){
                "简体中文"
            } else {
                "繁體中文"
            }
        } else {
            locale.getDisplayName(tgtLocale)
        }
    }

    fun locale(): Locale {
        return locale
    }

    /**
     * Gson writes the private locale field, and fromJson restores that field.
     */
    fun toJson(): String = Gson().toJson(this)

    override fun equals(other: Any?): Boolean {
        return locale.toString().equals((other as SupportLanguage).locale.toString(), true)
    }

    override fun hashCode(): Int {
        return locale.hashCode()
    }

    companion object {
        fun fromJson(jsonStr: String): SupportLanguage
            = Gson().fromJson(jsonStr, SupportLanguage::class.java)
    }
}
