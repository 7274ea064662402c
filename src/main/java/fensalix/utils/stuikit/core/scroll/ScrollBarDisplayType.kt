/*
 * Sealed set of two scroll bar display modes; only OnScrolling carries a millisecond fade delay.
 */
package fensalix.utils.stuikit.core.scroll

sealed class ScrollBarDisplayType {
    object Always : ScrollBarDisplayType()
    data class OnScrolling(val delayBeforeFadeMillis: Long = 300L) : ScrollBarDisplayType()
}
