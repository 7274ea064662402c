package fensalix.sleep.dialogs.deleteaccount.gradient

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush

/**
 * Gradients whose start and end points are fractions of the painted area (0..1 on each axis), so
 * one brush fits any size.
 */
internal object RelativeBrush {
  fun linearGradient(
    colorStops: Array<Pair<Float, Color>>,
    relativeStartPoint: Offset,
    relativeEndPoint: Offset
  ): Brush = object : ShaderBrush() {
    override fun createShader(size: Size): Shader =
      LinearGradientShader(
        from = Offset(relativeStartPoint.x * size.width, relativeStartPoint.y * size.height),
        to = Offset(relativeEndPoint.x * size.width, relativeEndPoint.y * size.height),
        colors = colorStops.map { it.second },
        colorStops = colorStops.map { it.first }
      )
  }
}
