/*
 * Models a shadow as a drop or inner variant, each with color, blur, offsets and spread.
 */
package fensalix.sleep.dialogs.deleteaccount

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Sealed, so a when over its two subclasses is exhaustive.
 */
sealed class Shadow {
  data class Drop(
    val color: Color,
    val blur: Dp,
    val offsetX: Dp,
    val offsetY: Dp,
    val spread: Dp
  ) : Shadow()

  data class Inner(
    val color: Color,
    val blur: Dp,
    val offsetX: Dp,
    val offsetY: Dp,
    val spread: Dp
  ) : Shadow()
}
