/*
 * Holds the dialog's button row, hidden by default, in list order.
 */
package fensalix.utils.stuikit.core.dialog

class STDSButtonsBuilder {
    var visible: Boolean = false
        private set

    var buttons: MutableList<STDSButtonBuilder> = mutableListOf()
        private set
}
