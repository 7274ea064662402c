/*
 * Holds the dialog cover: an image of any type, its size, a raw resource and padding, all unset by
 * default.
 */
package fensalix.utils.stuikit.core.dialog

import androidx.annotation.RawRes
import fensalix.utils.stuikit.core.dialog.legacy.STInfoDialog.ImageSize

class STDSCoverBuilder {
    var image: Any? = null
        private set

    var imageSize: ImageSize? = null
        private set

    @RawRes
    var rawRes: Int? = null
        private set

    var padding: Int? = null
        private set
}
