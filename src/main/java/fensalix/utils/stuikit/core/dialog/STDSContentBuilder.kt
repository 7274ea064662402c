/*
 * Holds the dialog body text with an optional style resource, auto-size text style, text color and
 * highlight color.
 */
package fensalix.utils.stuikit.core.dialog

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle

class STDSContentBuilder {
    /**
     * Reading this before assigning it throws an uninitialized-property exception.
     */
    lateinit var text: CharSequence

    @StyleRes
    var textStyleRes: Int? = null
        private set

    var textStyle: AutoSizeTextStyle? = null
        private set

    @ColorInt
    var textColor: Int? = null
        private set

    @ColorInt
    var highlightColor: Int? = null
        private set
}
