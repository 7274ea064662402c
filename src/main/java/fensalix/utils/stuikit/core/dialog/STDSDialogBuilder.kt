/*
 * Adds the sections of a structured dialog to the base show and dismiss settings. Each section
 * stays null until it is set, except the body and the button row.
 */
package fensalix.utils.stuikit.core.dialog

class STDSDialogBuilder : STDialogBuilder() {
    var width: Int? = null
        private set

    var background: STDSBgBuilder? = null
        private set

    var cancelable: Boolean? = null
        private set

    var cover: STDSCoverBuilder? = null
        private set

    var title: STDSTitleBuilder? = null
        private set

    /**
     * Must be assigned before it is read, or Kotlin throws an uninitialized-property exception.
     */
    lateinit var contentBuilder: STDSContentBuilder

    var neverShowAgain: STDSNeverShowAgainBuilder? = null
        private set

    var label: STDSLabelBuilder? = null
        private set

    var margins: IntArray = intArrayOf(8)
        private set

    val buttonsBuilder = STDSButtonsBuilder()

    var dimensions: Pair<Int, Int?> = 300 to null
        private set

    private val extraButtons = mutableListOf<STDSButtonBuilder>()
}
