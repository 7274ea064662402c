/*
 * Defines six tutorial kinds, each carrying the string resource ID of its title. Ordinals run from
 * CORE_CONCEPT at 0 to ALARM_SETTING at 5.
 */
package fensalix.sleep.activities.walkthrough

import fensalix.sleep.R

enum class TutorialType(val title: Int) {
    CORE_CONCEPT(R.string.tutorial_core_concept_title),
    GETTING_STARTED(R.string.tutorial_basic_title),
    ALARM(R.string.tutorial_alarm_title),
    COINS_AND_TICKETS(R.string.tutorial_coin_title),
    CUSTOMIZING_TOWNS(R.string.tutorial_custom_town_title),
    ALARM_SETTING(R.string.tutorial_alarm_setting)
}
