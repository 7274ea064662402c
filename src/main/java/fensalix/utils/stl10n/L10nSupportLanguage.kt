package fensalix.utils.stl10n

import android.content.Context

/**
 * A language whose translations have been synced from the translation server.
 */
data class L10nSupportLanguage(val language: String) {
    companion object {
        fun supportLanguages(context: Context): List<L10nSupportLanguage> =
            L10nConfig.prefs(context).all.keys
                .filter { it.startsWith(L10nConfig.TRANSLATIONS_PREFIX) }
                .map { L10nSupportLanguage(it.removePrefix(L10nConfig.TRANSLATIONS_PREFIX)) }
                .sortedBy { it.language }
    }
}
