/*
 * Lists seven entries in each of four resource ID arrays: titles, light drawables, dark drawables
 * and body strings. All four follow the same 1-to-7 suffix order.
 */
package fensalix.sleep.activities.walkthrough

import fensalix.sleep.R

object GettingStartedConstants {

    val titleIds = intArrayOf(
        R.string.basic_tutorial_title_1,
        R.string.basic_tutorial_title_2,
        R.string.basic_tutorial_title_3,
        R.string.basic_tutorial_title_4,
        R.string.basic_tutorial_title_5,
        R.string.basic_tutorial_title_6,
        R.string.basic_tutorial_title_7
    )
    
    val imageIds = intArrayOf(
        R.drawable.basic_tutorial_1,
        R.drawable.basic_tutorial_2,
        R.drawable.basic_tutorial_3,
        R.drawable.basic_tutorial_4,
        R.drawable.basic_tutorial_5,
        R.drawable.basic_tutorial_6,
        R.drawable.basic_tutorial_7
    )
    
    /**
     * Mirrors imageIds with dark_ variants, and its length must stay at seven to match the other
     * arrays.
     */
    val darkImageIds = intArrayOf(
        R.drawable.dark_basic_tutorial_1,
        R.drawable.dark_basic_tutorial_2,
        R.drawable.dark_basic_tutorial_3,
        R.drawable.dark_basic_tutorial_4,
        R.drawable.dark_basic_tutorial_5,
        R.drawable.dark_basic_tutorial_6,
        R.drawable.dark_basic_tutorial_7
    )
    
    /**
     * Index 0 holds suffix 1, so index i holds suffix i plus 1; for example, index 6 gives
     * basic_tutorial_content_7.
     */
    val contentIds = intArrayOf(
        R.string.basic_tutorial_content_1,
        R.string.basic_tutorial_content_2,
        R.string.basic_tutorial_content_3,
        R.string.basic_tutorial_content_4,
        R.string.basic_tutorial_content_5,
        R.string.basic_tutorial_content_6,
        R.string.basic_tutorial_content_7
    )

}
