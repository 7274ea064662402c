package fensalix.utils.streviewbeggar

/**
 * Told which part of the review prompt the user tapped.
 */
interface STRBClickCallback {
    fun onAction(actionType: ActionType)
}
