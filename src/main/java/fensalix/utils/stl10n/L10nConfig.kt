package fensalix.utils.stl10n

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Where the app's translations come from: set up once at start-up with the translation server's
 * domain, the app's name there and the languages the app ships. [syncTranslations] fetches a
 * language's translations ("<domain><app>/<code>.json") when the server has them newer than a
 * date, and keeps them on the device. The app's server setting (system property
 * fensalix.sleep.server), when set, stands in for the domain, as it does for the app's other servers.
 */
object L10nConfig {

    internal const val TRANSLATIONS_PREFIX = "translations:"

    private var context: Context? = null
    private var domain: String = ""
    private var app: String = ""

    internal var supportedCodes: List<String> = emptyList()
        private set

    /** When true, only the translations already on the device are used and nothing is fetched. */
    var localOnly: Boolean = false
        private set

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("stl10n", Context.MODE_PRIVATE)

    fun setup(context: Context, domain: String, app: String, supportLanguages: Array<String>) {
        this.context = context.applicationContext
        this.domain = System.getProperty("fensalix.sleep.server") ?: domain
        this.app = app
        this.supportedCodes = supportLanguages.toList()
    }

    fun setLocalOnly(localOnly: Boolean) {
        this.localOnly = localOnly
    }

    /**
     * Fetches the language's translations on a background thread if the server has them newer
     * than [afterDate] (or than the last ones fetched); a failed fetch keeps what is stored.
     */
    fun syncTranslations(language: SupportLanguage, afterDate: Date) {
        val appContext = context ?: return
        if (localOnly) return
        Thread {
            val prefs = prefs(appContext)
            val since = maxOf(afterDate.time, prefs.getLong("fetched:" + language.code, 0L))
            val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            try {
                val connection = URL("$domain$app/${language.code}.json").openConnection() as HttpURLConnection
                connection.setRequestProperty("If-Modified-Since", format.format(Date(since)))
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    prefs.edit()
                        .putString(TRANSLATIONS_PREFIX + language.code, body)
                        .putLong("fetched:" + language.code, System.currentTimeMillis())
                        .apply()
                }
                connection.disconnect()
            } catch (e: Exception) {
                // keeps the stored translations
            }
        }.start()
    }
}
