/*
 * Holds an optional dialog label: its text plus a style resource, an auto-size text style and a
 * color, each null by default.
 */
package fensalix.utils.stuikit.core.dialog

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle

class STDSLabelBuilder {
    var text: CharSequence? = null
        private set

    @StyleRes
    var textStyleRes: Int? = null
        private set

    var textStyle: AutoSizeTextStyle? = null
        private set

    @ColorInt
    var textColor: Int? = null
        private set
}
