package fensalix.utils.stuikit.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import fensalix.sleep.R
import fensalix.utils.stuikit.core.base.AutoSizeTextStyle

/** Converts dp to pixels with the screen density of [context]. */
fun dpToPx(context: Context, dp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

/** For the write-only properties of the UI kit: reading one is an error. */
fun throwDeprecatedGetter(): Nothing = throw UnsupportedOperationException("Getter is not supported.")

/** Reads [attrs] against [styleable], hands the TypedArray to [block] and recycles it. */
fun Context.useStyledAttributes(attrs: AttributeSet?, styleable: IntArray, block: (TypedArray) -> Unit) {
    val typedArray = obtainStyledAttributes(attrs, styleable)
    try {
        block(typedArray)
    } finally {
        typedArray.recycle()
    }
}

/** A ripple in [color] drawn over [shape], which is also its mask, as the view's background. */
fun applyRippleColor(view: View, @ColorInt color: Int, shape: GradientDrawable) {
    view.background = RippleDrawable(ColorStateList.valueOf(color), shape, shape)
}

/** The light ripple over [shape]: the look of a border button. */
fun applyRippleEffect(view: View, context: Context, shape: GradientDrawable) {
    applyRippleColor(view, ContextCompat.getColor(context, R.color.ripple_color_light), shape)
}

/** Shows [imageRes] in the image view with a light ripple over it. */
fun applyImageRipple(view: View, context: Context, @DrawableRes imageRes: Int) {
    (view as? ImageView)?.setImageResource(imageRes)
    view.foreground = RippleDrawable(
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ripple_color_light)), null, null
    )
}

/** Width of [text] in whole pixels drawn with this paint. */
fun Paint.measureTextWidth(text: String): Int = measureText(text).toInt()

/** The text style [this] (a style resource) with the auto-size bounds of [base]. */
fun Int.toAutoSizeTextStyle(base: AutoSizeTextStyle): AutoSizeTextStyle? =
    if (this == 0) null else base.copy(styleRes = this)
