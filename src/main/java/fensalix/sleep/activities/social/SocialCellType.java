/*
 * Row kinds that tag each social list cell; SocialCellManager emits seven of them.
 */
package fensalix.sleep.activities.social;

public enum SocialCellType {
    image_display,
    Header,
    User,
    joined,
    invited,
    empty_button,
    button,
    participant,
    participant_joined,
    participant_invited,

    /**
     * 表示參與者分隔線，作為參與者的前置 Cell
     */
    joined_separator,

    /**
     * 表示待分隔線，作為待接受成員的前置 Cell
     */
    pending_separator;

}
