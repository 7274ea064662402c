/*
 * Works out the app's supported languages and tracks which one is current. supportLanguages merges
 * the entries from BuildConfig.SUPPORT_LANGUAGES with those from L10nSupportLanguage, skips
 * duplicates and sorts the result. defaultLanguageCode scans that list for a match with the system
 * default locale and returns the match as JSON. The current language starts from that JSON, so the
 * first access to this object already calls SleepApp.applicationContext().
 */
package fensalix.sleep.tools.l10n

import android.content.res.Resources
import android.os.Build

import java.util.Locale

import fensalix.sleep.BuildConfig
import fensalix.sleep.applications.SleepApp
import fensalix.utils.stl10n.L10nSupportLanguage

object STL10nUtils {

    /**
     * Kept only in memory. The value is the default language turned into JSON and parsed back, and
     * setSupportLanguage replaces it.
     */
    private var supportLanguage: SupportLanguage = SupportLanguage.fromJson(defaultLanguageCode())

    @Suppress("DEPRECATION")
    fun systemLocale(): Locale {
        // On API 24 and higher this takes the first entry of the locale list; older versions read
        // the deprecated single locale.
        return if (Build.VERSION.SDK_INT >= 24) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    fun localeIdentifier(supportLanguage: SupportLanguage): String {
        val locale = supportLanguage.locale()
        val country = locale.country
        var language = locale.language
        // Only Chinese gets a region suffix. zh with CN gives "zh_CN", zh with any other or empty
        // region gives "zh_TW", and every other language drops its region, so en_US gives "en".
        if (language.equals("zh", true)) {
            language += if (country.equals("cn", true)) {
                "_CN"
            } else {
                "_TW"
            }
        }
        return language
    }

    fun defaultLanguageCode(): String {
        val systemLocale = Locale.getDefault()
        // A supported language without a region matches any system region
        val currentLanguage: SupportLanguage? = supportLanguages().find {
            // A system locale of fr_CA matches "fr" or "fr_CA" but not "fr_FR". Because the list
            // is sorted, a bare "fr" comes before "fr_CA" and wins.
            systemLocale.language.equals(it.locale().language, true) and
                ((it.locale().country.isEmpty()) or (systemLocale.country.equals(it.locale().country, true)))
        }
        // If nothing matches, the fallback is English with no region.
        return (currentLanguage ?: SupportLanguage(Locale.ENGLISH.language)).toJson()
    }

    fun supportLanguages(): List<SupportLanguage> {
        val supportLanguage = mutableListOf<SupportLanguage>()

        for (localeString in BuildConfig.SUPPORT_LANGUAGES) {
            // "en_US" splits into language en and country US, while "en" gives an empty country.
            val tags = localeString.split("_")
            val language = if (tags.isNotEmpty()) tags[0] else ""
            val country = if (tags.size > 1) tags[1] else ""
            supportLanguage.add(SupportLanguage(language, country))
        }

        // add stl10n language
        L10nSupportLanguage.supportLanguages(SleepApp.applicationContext()).forEach {
            val tags = it.language.split("_")
            val language = if (tags.isNotEmpty()) tags[0] else ""
            val country = if (tags.size > 1) tags[1] else ""
            // contains relies on SupportLanguage.equals, which compares locale strings and ignores
            // case, so "zh_cn" and "zh_CN" count as one entry.
            if (!supportLanguage.contains(SupportLanguage(language, country))) {
                supportLanguage.add(SupportLanguage(language, country))
            }
        }

        if (supportLanguage.size > 1) {
            // Sorting by locale string puts "en" before "en_US" and "en_US" before "zh_CN".
            supportLanguage.sortBy { it.locale().toString() }
        }

        return supportLanguage
    }

    fun supportLanguage(): SupportLanguage {
        return supportLanguage
    }

    fun setSupportLanguage(newSupportLanguage: SupportLanguage) {
        supportLanguage = newSupportLanguage
    }
}
