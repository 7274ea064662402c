/*
 * Holds a never-show-again option: label text with its style and color, a callback to run on
 * confirm, and a checked state that starts true.
 */
package fensalix.utils.stuikit.core.dialog

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle

class STDSNeverShowAgainBuilder {
    var label: String? = null
        private set

    @StyleRes
    var textStyleRes: Int? = null
        private set

    var textStyle: AutoSizeTextStyle? = null
        private set

    @ColorInt
    var textColor: Int? = null
        private set

    var onConfirm: (() -> Unit)? = null
        private set

    var checked: Boolean = true
        private set
}
