package fensalix.sleep.dialogs.deleteaccount.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf

/** The theme's shadows (see ForestTheme.shadows). */
@Immutable
internal class Shadows

/** The theme's shapes (see ForestTheme.shapes). */
@Immutable
internal class Shapes

/** The theme's text styles (see ForestTheme.typography). */
@Immutable
internal class Typography

internal val LocalColors = staticCompositionLocalOf<Colors> { error("No Colors provided") }
internal val LocalShadows = staticCompositionLocalOf<Shadows> { error("No Shadows provided") }
internal val LocalShapes = staticCompositionLocalOf<Shapes> { error("No Shapes provided") }
internal val LocalTypography = staticCompositionLocalOf<Typography> { error("No Typography provided") }
