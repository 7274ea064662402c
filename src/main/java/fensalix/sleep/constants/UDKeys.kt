/*
 * Each constant's store key is its own name, so renaming a constant changes the key and leaves any
 * value stored under the old name unread. The default's type differs per key: String, Boolean,
 * Long or Int.
 */
package fensalix.sleep.constants

import fensalix.utils.stuserdefaults.IQuickAccess

/**
 * Keys of the app's UserDefault store; each carries the value read when nothing is stored.
 */
enum class UDKeys(override val value: Any) : IQuickAccess {
    APP_SELECTED_LANGUAGE(""),
    CN_PRIVACY_POLICY_IS_AGREED(false),
    ENABLE_CRASH_REPORT(false),
    PNS_TOKEN(""),
    SHOW_CHARGE_DIALOG(true),
    UNDONE_RECEIPT(""),
    USER_JSON_FOR_VIVO(""),
    circle_invitation(""),
    circle_wonder_built(""),
    current_circle_snapshot(""),
    has_unseen_invitation(false),
    has_unseen_news(false),
    is_alarm_enabled(true),
    is_sleeping(false),
    last_wonder_updated_at(0L),
    prev_intercom_active_date(0L),
    show_social_sleeping_status(false),
    shown_terms_version(20180504);

    override val key: String
        get() = name
}
