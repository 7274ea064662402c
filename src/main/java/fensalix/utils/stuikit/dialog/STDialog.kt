package fensalix.utils.stuikit.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import fensalix.utils.stuikit.dpToPx

/**
 * Base of the UI-kit dialogs: a DialogFragment without title on a transparent window, sized by
 * [getDialogSize] (dp; a null side wraps its content) and styled by [getDialogStyle].
 */
abstract class STDialog : DialogFragment() {

    /** Width and height in dp; null wraps the content. */
    open fun getDialogSize(): Pair<Int?, Int?> = Pair(null, null)

    /** The dialog theme; 0 keeps the default dialog theme. */
    open fun getThemeRes(): Int = 0

    open fun getDialogStyle(): Int = getThemeRes()

    /** Drops what the dialog cached of its views. */
    open fun clearViewCache() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, getDialogStyle())
    }

    override fun onStart() {
        super.onStart()
        val (width, height) = getDialogSize()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                width?.let { requireContext().dpToPx(it).toInt() } ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                height?.let { requireContext().dpToPx(it).toInt() } ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /** Rounds the corners of a drawee image by [radius] px. */
    protected fun applyCornerRadius(hierarchy: GenericDraweeHierarchy, radius: Float) {
        hierarchy.roundingParams = RoundingParams.fromCornersRadius(radius)
    }
}
