/*
 * Two draw modifiers paint a shadow that follows a shape, either around a composable or inside it.
 * The drop shadow draws a grown, offset and optionally blurred outline beneath the content. The
 * inner shadow draws the content first. It then fills the shape on its own layer and cuts out a
 * shrunk, offset and blurred copy, leaving a rim of shadow colour.
 */
package fensalix.sleep.dialogs.deleteaccount

import android.graphics.BlurMaskFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas

/** Paints [shadow] outside [shape] (grown by its spread, moved by its offset, blurred), then the content. */
internal class DropShadowModifier(private val shadow: Shadow.Drop, private val shape: Shape) : DrawModifier {
  override fun ContentDrawScope.draw() {
    val spread = shadow.spread.toPx()
    // The outline is 2×spread larger on each axis, and the translate below moves it back by
    // spread. With a spread of 4px on a 100×50 box, it covers -4..104 by -4..54 before the offset
    // is added.
    val outline = shape.createOutline(Size(size.width + 2 * spread, size.height + 2 * spread), layoutDirection, this)
    val paint = Paint().apply { color = shadow.color }
    // The blur is set only for a positive radius, since BlurMaskFilter needs a radius above zero.
    if (shadow.blur.toPx() > 0f) {
      paint.asFrameworkPaint().maskFilter = BlurMaskFilter(shadow.blur.toPx(), BlurMaskFilter.Blur.NORMAL)
    }
    drawIntoCanvas { canvas ->
      canvas.save()
      canvas.translate(shadow.offsetX.toPx() - spread, shadow.offsetY.toPx() - spread)
      canvas.drawOutline(outline, paint)
      canvas.restore()
    }
    drawContent()
  }
}

/**
 * Paints the content, then [shadow] inside [shape]: the shape in the shadow colour less a copy
 * shrunk by the spread, moved by the offset and blurred.
 */
internal class InnerShadowModifier(private val shadow: Shadow.Inner, private val shape: Shape) : DrawModifier {
  override fun ContentDrawScope.draw() {
    drawContent()
    val spread = shadow.spread.toPx()
    val outline = shape.createOutline(size, layoutDirection, this)
    val inner = shape.createOutline(Size(size.width - 2 * spread, size.height - 2 * spread), layoutDirection, this)
    val paint = Paint().apply { color = shadow.color }
    drawIntoCanvas { canvas ->
      canvas.saveLayer(size.toRect(), paint)
      canvas.drawOutline(outline, paint)
      paint.asFrameworkPaint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        if (shadow.blur.toPx() > 0f) maskFilter = BlurMaskFilter(shadow.blur.toPx(), BlurMaskFilter.Blur.NORMAL)
      }
      paint.color = Color.Black
      // Shifting by +spread centres the shrunk copy. With a spread of 4px on 100×50, the cut-out
      // covers 4..96 by 4..46 plus the offset, leaving a 4px rim.
      canvas.translate(shadow.offsetX.toPx() + spread, shadow.offsetY.toPx() + spread)
      canvas.drawOutline(inner, paint)
      canvas.restore()
    }
  }
}
