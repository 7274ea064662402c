/*
 * Holds four corner-radius sizes in dp, from 2 up to 10.
 */
package fensalix.sleep.dialogs.deleteaccount.token

import androidx.compose.ui.unit.dp

/**
 * 圓角 value
 */
internal object Radius {
    val extraSmall = 2.dp
    val small = 6.dp
    val medium = 8.dp
    val large = 10.dp
}
