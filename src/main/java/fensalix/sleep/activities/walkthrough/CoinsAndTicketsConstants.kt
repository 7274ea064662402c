/*
 * Groups resource IDs into four arrays of four entries each: titles, light images, dark images and
 * body text. They are kept equal in length so that one index fits all four arrays.
 */
package fensalix.sleep.activities.walkthrough

import fensalix.sleep.R

object CoinsAndTicketsConstants {

    val titleIds = intArrayOf(
        R.string.coin_ticket_tutorial_title_1,
        R.string.coin_ticket_tutorial_title_2,
        R.string.coin_ticket_tutorial_title_3,
        R.string.coin_ticket_tutorial_title_4
    )
    
    val imageIds = intArrayOf(
        R.drawable.coin_ticket_tutorial_1,
        R.drawable.coin_ticket_tutorial_2,
        R.drawable.coin_ticket_tutorial_3,
        R.drawable.coin_ticket_tutorial_4
    )
    
    /**
     * The first entry is the same drawable as in imageIds, so only that slot looks the same in
     * both themes.
     */
    val darkImageIds = intArrayOf(
        R.drawable.coin_ticket_tutorial_1,
        R.drawable.dark_coin_ticket_tutorial_2,
        R.drawable.dark_coin_ticket_tutorial_3,
        R.drawable.dark_coin_ticket_tutorial_4
    )
    
    val contentIds = intArrayOf(
        R.string.coin_ticket_tutorial_content_1,
        R.string.coin_ticket_tutorial_content_2,
        R.string.coin_ticket_tutorial_content_3,
        R.string.coin_ticket_tutorial_content_4
    )
    
}
