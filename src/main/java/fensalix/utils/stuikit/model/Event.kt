package fensalix.utils.stuikit.model

import androidx.annotation.DrawableRes

/** What STEventDialog shows: the button texts are string resources; null hides a button. */
data class Event(
    @DrawableRes val coverImageRes: Int,
    val title: CharSequence,
    val body: CharSequence,
    val time: String?,
    val buttonTexts: Pair<Int?, Int?>?,
    val showCancelButton: Boolean
)
