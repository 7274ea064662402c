/*
 * Marker interface with no members; implementing it adds no methods.
 */
package fensalix.utils.stuserdefaults

interface UserDefaultsUpgrade
