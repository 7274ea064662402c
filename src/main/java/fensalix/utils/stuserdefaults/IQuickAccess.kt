/*
 * Defines a contract pairing each entry's string key with a value.
 */
package fensalix.utils.stuserdefaults

interface IQuickAccess {
    val key: String
    /**
     * Typed Any, not Any?, so implementers cannot supply null here.
     */
    val value: Any
}
