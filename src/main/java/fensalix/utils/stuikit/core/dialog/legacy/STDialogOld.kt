package fensalix.utils.stuikit.core.dialog.legacy

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import fensalix.utils.stuikit.dpToPx

/**
 * The older base of the app's dialogs: a DialogFragment without title on a transparent window,
 * [getDialogSize] wide and high (dp).
 */
abstract class STDialogOld : DialogFragment() {

    /** Width and height in dp. */
    abstract fun getDialogSize(): Pair<Int, Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        val (width, height) = getDialogSize()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(requireContext().dpToPx(width).toInt(), requireContext().dpToPx(height).toInt())
        }
    }
}
