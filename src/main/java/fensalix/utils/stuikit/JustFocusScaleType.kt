/*
 * A Fresco scale type that never resizes the child and only moves it. It translates the child so
 * that the fractional point pointF lines up the same way within both parent and child. The focusX
 * and focusY arguments and the context are not used.
 */
package fensalix.utils.stuikit

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect

import com.facebook.drawee.drawable.ScalingUtils

class JustFocusScaleType(
        private val pointF: PointF,
        private val context: Context
) : ScalingUtils.ScaleType {
    override fun getTransform(outTransform: Matrix,
                              parentBounds: Rect,
                              childWidth: Int,
                              childHeight: Int,
                              focusX: Float,
                              focusY: Float): Matrix {
        // A value of 0 lines up the left edges and 1 lines up the right edges. With left 0, parent
        // width 100, child width 300 and x 0.5, dx is (100-300)*0.5 = -100, which centres the
        // child.
        val dx = parentBounds.left + (parentBounds.width() - childWidth) * pointF.x
        val dy = parentBounds.top + (parentBounds.height() - childHeight) * pointF.y

        outTransform.setTranslate(dx, dy)
        return outTransform
    }

}
