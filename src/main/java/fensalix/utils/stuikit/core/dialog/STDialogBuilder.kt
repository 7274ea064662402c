/*
 * Holds the base dialog settings: full screen, show and dismiss callbacks, and dismissal by back
 * press or outside tap, both allowed by default.
 */
package fensalix.utils.stuikit.core.dialog

open class STDialogBuilder {
    var fullScreen: Boolean = false
        private set

    var onShow: (() -> Unit)? = null
        private set

    var onDismiss: (() -> Unit)? = null
        private set

    var requireDismiss: () -> Unit = {}

    var backDismissible: Boolean = true
        private set

    var outsideDismissible: Boolean = true
        private set
}
