/*
 * Holds the string and drawable resource IDs for the alarm tutorial as four two-entry arrays, with
 * light and dark images kept side by side.
 */
package fensalix.sleep.activities.walkthrough

import fensalix.sleep.R

object AlarmConstants {

    val titleIds = intArrayOf(
        R.string.coach_mark_alarm,
        R.string.coach_mark_alarm_toggle
    )
    
    /**
     * Suffix 2 is listed before suffix 1, so array position, not the name, sets the order.
     */
    val imageIds = intArrayOf(
        R.drawable.alarm_setting_tutorial_2,
        R.drawable.alarm_setting_tutorial_1
    )
    
    val darkImageIds = intArrayOf(
        R.drawable.dark_alarm_setting_tutorial_2,
        R.drawable.dark_alarm_setting_tutorial_1
    )
    
    val contentIds = intArrayOf(
        R.string.alarm_range_description,
        R.string.alarm_ringing_condition_description
    )
    
}
