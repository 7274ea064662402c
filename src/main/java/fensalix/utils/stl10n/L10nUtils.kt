package fensalix.utils.stl10n

import android.content.res.Resources
import java.util.Locale

/**
 * The app's language: the one chosen in the app, or by default the supported language that best
 * matches the system's.
 */
object L10nUtils {

    private var language: SupportLanguage? = null

    fun getSystemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    /**
     * The supported language matching the system locale's language and country, else its
     * language alone, else the first supported language (English when none is set up).
     */
    fun defaultLanguage(): SupportLanguage {
        val system = getSystemLocale()
        val codes = L10nConfig.supportedCodes
        val code = codes.firstOrNull { it.equals(system.language + "_" + system.country, true) }
            ?: codes.firstOrNull { it.equals(system.language, true) }
            ?: codes.firstOrNull()
            ?: Locale.ENGLISH.language
        return SupportLanguage(code)
    }

    fun setLanguage(language: SupportLanguage) {
        this.language = language
    }

    fun currentLanguage(): SupportLanguage = language ?: defaultLanguage()

    fun getCurrentLanguage(): SupportLanguage = currentLanguage()

    fun getAppLanguage(): SupportLanguage = currentLanguage()
}
