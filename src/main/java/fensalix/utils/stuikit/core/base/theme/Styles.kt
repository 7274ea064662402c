package fensalix.utils.stuikit.core.base.theme

import androidx.compose.ui.unit.sp
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle

/** The UI kit's default text styles. */
object Styles {
    /** Button labels: 16sp, shrinking to 12sp (text_size_button_min). */
    val buttonTextStyle = AutoSizeTextStyle(null, 12.sp, 16.sp)
}
