package fensalix.utils.streviewbeggar

/**
 * What the user tapped in the review prompt: its button, or its close button.
 */
enum class ActionType {
    BUTTON,
    CLOSE
}
