package fensalix.sleep.dialogs.deleteaccount

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

/**
 * Draw a drop or inner shadow for a shape, and optionally clip the content with the shape
 *
 * @param clip clip the content with the shape
 * @param shadow shadow to draw
 * @param shape shape of the content
 */
@Suppress("unused")
fun Modifier.shadow(
   clip: Boolean,
   shadow: Shadow,
   shape: Shape
) = composed {
  // Exhaustive over the sealed Shadow, so no else branch is needed.
  val imageShadowModifier: Modifier = when (shadow) {
    is Shadow.Drop -> DropShadowModifier(shadow, shape)
    is Shadow.Inner -> InnerShadowModifier(shadow, shape)
  }
  var shadowModifier = imageShadowModifier
  if (clip) {
    // Chained after the shadow so the clip covers the content but not the shadow's own drawing.
    shadowModifier = shadowModifier.clip(shape)
  }
  shadowModifier
}
