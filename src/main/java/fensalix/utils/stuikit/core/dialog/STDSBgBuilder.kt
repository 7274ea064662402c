/*
 * Holds a gradient background whose colors pair by index with stop positions; the default is plain
 * white from 0 to 1, bounded at the dialog.
 */
package fensalix.utils.stuikit.core.dialog

import android.graphics.Color

class STDSBgBuilder {
    var colors: IntArray = intArrayOf(Color.WHITE, Color.WHITE)
        private set
    var positions: FloatArray = floatArrayOf(0f, 1f)
        private set

    var topBarrier: BgTopBarrier = BgTopBarrier.Dialog
        private set
}
