package fensalix.sleep.constants;

/**
 * The kinds of rows in the settings list: a section header, or a setting.
 */
public enum ItemType {
    Header,
    Item
}
