package fensalix.utils.streviewbeggar

/**
 * Asks whether the review prompt's progress should start over, given the app version last rated,
 * and answers through the callback.
 */
interface STRBResetBlock {
    fun show(previousVersion: String, onResult: (Boolean) -> Unit)
}
