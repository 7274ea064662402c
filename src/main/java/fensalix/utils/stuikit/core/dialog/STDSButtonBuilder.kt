/*
 * Extends the shared button settings with icons, sizes and a text style for dialog buttons, and
 * can measure how wide the button text will be.
 */
package fensalix.utils.stuikit.core.dialog

import android.content.Context
import android.util.Size
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.Composable
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle
import fensalix.utils.stuikit.core.base.theme.Styles
import fensalix.utils.stuikit.utils.measureTextWidth
import fensalix.utils.stuikit.utils.toAutoSizeTextStyle

class STDSButtonBuilder : STButtonBuilder() {
    var icon: Any? = null

    var suffixIcon: Any? = null

    var iconSize: Size? = null

    var minSize: Size? = null

    @StyleRes
    var textStyleRes: Int? = null
        private set

    var textStyle: AutoSizeTextStyle? = null
        private set

    /**
     * A color to be used in the label.
     * */
    @ColorInt
    var labelColor: Int? = null

    /**
     * Main text body.
     * */
    var text: String = ""

    var autoSize: Boolean = true
        private set

    /**
     * Measures the width of [text] drawn with the button's text style.
     * */
    @Composable
    fun measureButtonWidth(context: Context): Int {
        // A throwaway view that is never shown, used only to get a Paint that turns an sp size
        // into real text metrics.
        val txv = AppCompatTextView(context)
        val defTxvStyle = Styles.buttonTextStyle
        // A style resource, if set, overrides parts of the default button text style; otherwise
        // the default is used as is.
        val txvStyle = textStyleRes?.toAutoSizeTextStyle(defTxvStyle) ?: defTxvStyle
        // Uses the smallest auto-size text size, so the result is the narrowest width the text can
        // shrink to.
        txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, txvStyle.autoSizeMinTextSize.value)
        return txv.paint.measureTextWidth(text)
    }
}
