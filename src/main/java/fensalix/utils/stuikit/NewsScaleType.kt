package fensalix.utils.stuikit

import android.graphics.Matrix
import android.graphics.Rect
import com.facebook.drawee.drawable.ScalingUtils

/**
 * Fits the image to the width of the view and keeps its top edge: a news cover that is taller
 * than its frame is cut at the bottom. [designWidth] is the width (dp) the cover is designed for;
 * 0 means any.
 */
class NewsScaleType(private val designWidth: Int = 0) : ScalingUtils.AbstractScaleType() {
    override fun getTransformImpl(
        outTransform: Matrix,
        parentRect: Rect,
        childWidth: Int,
        childHeight: Int,
        focusX: Float,
        focusY: Float,
        scaleX: Float,
        scaleY: Float
    ) {
        outTransform.setScale(scaleX, scaleX)
        outTransform.postTranslate(parentRect.left.toFloat(), parentRect.top.toFloat())
    }

    override fun toString() = "news_scale_type($designWidth)"
}
