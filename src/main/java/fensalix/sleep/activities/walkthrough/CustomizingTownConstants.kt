/*
 * Keeps four equal-length arrays of resource IDs for titles, light images, dark images and body
 * text. Adding or removing an entry in one array without the others breaks that equal length.
 */
package fensalix.sleep.activities.walkthrough

import fensalix.sleep.R

object CustomizingTownConstants {

    /**
     * Resource name suffixes do not line up across these arrays, so only the position in each
     * array pairs entries together.
     */
    val titleIds = intArrayOf(
        R.string.tutorial_edit_custom_town_1,
        R.string.tutorial_edit_custom_town_title_3,
        R.string.tutorial_edit_custom_town_title_4,
        R.string.tutorial_edit_custom_town_title_5
    )
    
    val imageIds = intArrayOf(
        R.drawable.edit_town_tutorial_2,
        R.drawable.edit_town_tutorial_3,
        R.drawable.edit_town_tutorial_4,
        R.drawable.edit_town_tutorial_5
    )
    
    val darkImageIds = intArrayOf(
        R.drawable.dark_edit_town_tutorial_1,
        R.drawable.dark_edit_town_tutorial_2,
        R.drawable.dark_edit_town_tutorial_3,
        R.drawable.dark_edit_town_tutorial_4
    )
    
    val contentIds = intArrayOf(
        R.string.tutorial_edit_custom_town_2,
        R.string.tutorial_edit_custom_town_3,
        R.string.tutorial_edit_custom_town_4,
        R.string.tutorial_edit_custom_town_5
    )
    
}
