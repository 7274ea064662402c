package fensalix.utils.stuikit.core.base

import androidx.annotation.StyleRes
import androidx.compose.ui.unit.TextUnit

/** A text style (style resource) that shrinks its text between the two sizes to fit. */
data class AutoSizeTextStyle(
    @StyleRes val styleRes: Int?,
    val autoSizeMinTextSize: TextUnit,
    val autoSizeMaxTextSize: TextUnit
)
