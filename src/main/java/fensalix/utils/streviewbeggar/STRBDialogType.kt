package fensalix.utils.streviewbeggar

/**
 * Kinds of review prompt; each decides what its button and close button do in STReviewBeggar.
 */
enum class STRBDialogType {
    SHOW_FREE_REWARD,
    SHOW_FREE_REWARD_WITHOUT_LOGIC,
    SUCCESS,
    SUCCESS_AND_RATE
}
