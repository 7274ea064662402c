/*
 * Names the two states a dialog can be in: shown or dismissed.
 */
package fensalix.utils.stuikit.core.dialog

enum class DialogState {
    Show,
    Dismiss
}
