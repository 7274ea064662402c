/*
 * Holds border widths in dp; only thin is readable outside.
 */
package fensalix.sleep.dialogs.deleteaccount.token

import androidx.compose.ui.unit.dp

/**
 * 邊框寬度 value
 */
internal object BorderWidth {
    private val hairline = 0.5.dp
    val thin = 1.0.dp
    private val thick = 2.0.dp
}
