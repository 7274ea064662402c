package fensalix.sleep.dialogs.deleteaccount.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Contains functions to access the current theme values provided at the call site's position in the
 * hierarchy.
 */
internal object ForestTheme {
  /**
   * Retrieves the current [Colors] at the call site's position in the hierarchy.
   */
  @get:Composable
  @get:ReadOnlyComposable
  public val colors: Colors
    get() = LocalColors.current

  /**
   * Retrieves the current [Shadows] at the call site's position in the hierarchy.
   */
  @get:Composable
  @get:ReadOnlyComposable
  public val shadows: Shadows
    get() = LocalShadows.current

  /**
   * Retrieves the current [Shapes] at the call site's position in the hierarchy.
   */
  @get:Composable
  @get:ReadOnlyComposable
  public val shapes: Shapes
    get() = LocalShapes.current

  /**
   * Retrieves the current [Typography] at the call site's position in the hierarchy.
   */
  @get:Composable
  @get:ReadOnlyComposable
  public val typography: Typography
    get() = LocalTypography.current
}
