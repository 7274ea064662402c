/*
 * Builds four shared linear-gradient brushes from ColorPalette colors through
 * RelativeBrush.linearGradient, each created once when this object is first used. Every brush
 * pairs an array of color stops, each a position from 0 to 1 with a color, with a relative start
 * and end Offset.
 */
package fensalix.sleep.dialogs.deleteaccount.token

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

import fensalix.sleep.dialogs.deleteaccount.gradient.RelativeBrush

/**
 * 漸層 value
 */
internal object Gradient {
    /**
     * Alpha rises from 0 at stop 0 to 0.5 at stop 0.521, so at position 0.5 it is about 0.5 × 0.5
     * / 0.521 ≈ 0.48. Both points share x = 0.5, so the color varies with y only.
     */
    val verticalFadeBrush: Brush =
        RelativeBrush.linearGradient(
            colorStops =
                arrayOf(
                    0f to ColorPalette.green300.copy(alpha = 0f),
                    0.521f to ColorPalette.green300.copy(alpha = 0.5f),
                ),
            relativeStartPoint = Offset(x = 0.5f, y = 0f),
            relativeEndPoint = Offset(x = 0.5f, y = 1f),
        )

    /**
     * Start and end share y = 0.5, so color shifts along x only, from green300 to green400.
     */
    val primaryHorizontalBrush: Brush =
        RelativeBrush.linearGradient(
            colorStops =
                arrayOf(
                    0f to ColorPalette.green300,
                    1f to ColorPalette.green400,
                ),
            relativeStartPoint = Offset(x = 0f, y = 0.5f),
            relativeEndPoint = Offset(x = 1f, y = 0.5f),
        )

    /**
     * This brush runs along x only, from seaGreen400 to green300.
     */
    val secondaryHorizontalBrush: Brush =
        RelativeBrush.linearGradient(
            colorStops =
                arrayOf(
                    0f to ColorPalette.seaGreen400,
                    1f to ColorPalette.green300,
                ),
            relativeStartPoint = Offset(x = 0f, y = 0.5f),
            relativeEndPoint = Offset(x = 1f, y = 0.5f),
        )

    /**
     * This brush runs along x only, from orange500 to the lighter orange400.
     */
    val tertiaryHorizontalBrush: Brush =
        RelativeBrush.linearGradient(
            colorStops =
                arrayOf(
                    0f to ColorPalette.orange500,
                    1f to ColorPalette.orange400,
                ),
            relativeStartPoint = Offset(x = 0f, y = 0.5f),
            relativeEndPoint = Offset(x = 1f, y = 0.5f),
        )
}
