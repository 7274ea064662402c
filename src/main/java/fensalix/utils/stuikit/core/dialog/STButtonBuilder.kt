package fensalix.utils.stuikit.core.dialog

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import fensalix.utils.stuikit.core.base.STButtonStyle

/**
 * Open so STDSButtonBuilder can extend it with icon, size and text options.
 */
open class STButtonBuilder {
    @StyleRes
    var styleRes: Int? = null
        private set

    var style: STButtonStyle? = null
        private set

    @ColorInt
    var textColor: Int? = null

    @ColorInt
    var backgroundColor: Int? = null

    @ColorInt
    var iconColor: Int? = null

    var payload: Any? = null

    /**
     * Null leaves the choice unset, as distinct from an explicit false.
     */
    var enabled: Boolean? = null

    var dismissable: Boolean? = null

    /**
     * Main interaction while the button is pressed.
     * */
    var action: (() -> Unit)? = null
        /**
         * Private setter, so from outside the class it is assigned only through action().
         */
        private set

    /**
     * Similar to [action], but it will provide an "action" [String].
     * */
    var callback: ((String) -> Unit)? = null

    /**
     * Sets the main interaction of the button.
     * */
    fun action(action: () -> Unit) {
        this.action = action
    }
}
