package fensalix.utils.sthelpcenter

import androidx.annotation.DrawableRes

/**
 * The help center's settings, set once at start-up through [config] and read when it opens.
 */
object STHelpCenter {

    private val configurations = mutableMapOf<String, Configuration>()

    var showTitle: Boolean = false
        private set

    var themeColor: Int = 0
        private set

    fun config(block: Builder.() -> Unit) {
        Builder().block()
    }

    /**
     * The stored value under a [Configuration.KEY], or null when none was set.
     */
    fun configuration(key: String): Configuration? = configurations[key]

    class Builder internal constructor() {
        private fun put(configuration: Configuration) {
            configurations[configuration.key] = configuration
        }

        fun setAppName(name: String) = put(Configuration.AppName(name))

        fun setShowTitle(show: Boolean) {
            showTitle = show
        }

        fun setThemeColor(color: Int) {
            themeColor = color
        }

        fun setBackIcon(@DrawableRes resId: Int) = put(Configuration.BackButtonImage(resId))

        fun setCloseIcon(@DrawableRes resId: Int) = put(Configuration.CloseButtonImage(resId))

        fun setMenuIcon(@DrawableRes resId: Int) = put(Configuration.MenuButtonImage(resId))
    }
}
