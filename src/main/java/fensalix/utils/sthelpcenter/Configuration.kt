/*
 * Models each help-center setting as a subtype of a sealed class that carries one typed value,
 * plus a string key for that subtype taken from the constant table. All value constructors are
 * internal, so only code in this module creates settings, and callers can store or look up a
 * setting by its key. Equality is by value: the data classes generate it, and BaseURL defines it
 * by hand on its string.
 */
package fensalix.utils.sthelpcenter

import androidx.annotation.DrawableRes

/**
 * A configurable value of the help center, identified by its [key].
 */
sealed class Configuration {
    /**
     * One key constant per subtype, paired in key below; because that when is used as a value over
     * a sealed class, a new subtype without a branch there fails to compile.
     */
    object KEY {
        const val BASE_URL = "base_url"
        const val APP_NAME = "app_name"
        const val LANGUAGE = "language"
        const val JAILED_NAVIGATION = "jailedNavigation"
        const val FOLDER_ID = "folder_id"
        const val BACK_GROUND_COLOR = "background_color"
        const val NAVIGATION_BAR_COLOR = "nav_bar_color"
        const val NAVIGATION_BUTTON_COLOR = "nav_bar_button_color"
        const val BACK_BUTTON_IMAGE = "back_button_image"
        const val CLOSE_BUTTON_IMAGE = "close_button_image"
        const val MENU_BUTTON_IMAGE = "menu_button_image"
        const val DEFAULT_TITLE_KEY = "default_title_key"
        const val PREFERS_DARK_MODE = "prefers_dark_mode"
        const val CONTACT_SUPPORT_ACTION = "contact_support_action"
        const val IS_GOOGLE_PLAY_ANDROID = "is_google_play_android"
    }

    /**
     * Reading string on an instance built only through the protected constructor throws
     * UninitializedPropertyAccessException, and equals, hashCode and toString read it too; the
     * internal constructor assigns it at once.
     */
    class BaseURL protected constructor() : Configuration() {
        lateinit var string: String
            private set

        internal constructor(string: String) : this() {
            this.string = string
        }

        /**
         * Two instances are equal when they are the same object or when both are BaseURL with
         * equal strings; hashCode uses that same string, so equal instances hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is BaseURL && string == other.string
        }

        override fun hashCode(): Int = string.hashCode()

        override fun toString(): String = "BaseURL(string=$string)"
    }

    data class AppName internal constructor(val string: String) : Configuration()
    data class Language internal constructor(val string: String) : Configuration()
    data class JailedNavigation internal constructor(val boolean: Boolean) : Configuration()
    /**
     * Unlike the other string settings, the folder id may be null.
     */
    data class FolderID internal constructor(val string: String?) : Configuration()

    /**
     * the background color int (ARGB).
     */
    data class BackgroundColor internal constructor(val color: Int) : Configuration()

    /**
     * the color int (ARGB) of the navigation bar.
     */
    data class NavigationBarColor internal constructor(val color: Int) :
        Configuration()

    /**
     * the color int (ARGB) of the navigation bar buttons.
     */
    data class NavigationBarButtonColor internal constructor(val color: Int) :
        Configuration()

    /**
     * drawable resource id of the back button image.
     */
    data class BackButtonImage internal constructor(@DrawableRes val resId: Int) :
        Configuration()

    /**
     * drawable resource id of the close button image.
     */
    data class CloseButtonImage internal constructor(@DrawableRes val resId: Int) : Configuration()

    /**
     * drawable resource id of the menu button image.
     */
    data class MenuButtonImage internal constructor(@DrawableRes val resId: Int) : Configuration()

    data class DefaultTitleKey internal constructor(val string: String) : Configuration()

    /**
     * Whether to follow the Android system's "Dark mode".
     * True to follow; false to ignore.
     */
    data class PrefersDarkMode internal constructor(val boolean: Boolean) : Configuration()

    /**
     * The generated equals compares the lambda as an object, so two instances that wrap separately
     * created lambdas with the same body are unequal; null means no action.
     */
    data class ContactSupportAction internal constructor(val action: (() -> Unit)?) :
        Configuration()

    data class IsGooglePlayAndroid internal constructor(val boolean: Boolean) :
        Configuration()

    /**
     * Computed once on first read and then cached per instance, for example AppName("x").key
     * returns "app_name"; it is declared in the body rather than the constructor, so it plays no
     * part in the data classes' equals or hashCode.
     */
    val key: String by lazy {
        when (this) {
            is BaseURL -> KEY.BASE_URL
            is AppName -> KEY.APP_NAME
            is Language -> KEY.LANGUAGE
            is JailedNavigation -> KEY.JAILED_NAVIGATION
            is FolderID -> KEY.FOLDER_ID
            is BackgroundColor -> KEY.BACK_GROUND_COLOR
            is NavigationBarColor -> KEY.NAVIGATION_BAR_COLOR
            is NavigationBarButtonColor -> KEY.NAVIGATION_BUTTON_COLOR
            is BackButtonImage -> KEY.BACK_BUTTON_IMAGE
            is CloseButtonImage -> KEY.CLOSE_BUTTON_IMAGE
            is MenuButtonImage -> KEY.MENU_BUTTON_IMAGE
            is DefaultTitleKey -> KEY.DEFAULT_TITLE_KEY
            is PrefersDarkMode -> KEY.PREFERS_DARK_MODE
            is ContactSupportAction -> KEY.CONTACT_SUPPORT_ACTION
            is IsGooglePlayAndroid -> KEY.IS_GOOGLE_PLAY_ANDROID
        }
    }
}
