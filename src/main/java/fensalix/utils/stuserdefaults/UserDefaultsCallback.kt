/*
 * Single-method callback whose onComplete carries no result or error.
 */
package fensalix.utils.stuserdefaults

interface UserDefaultsCallback {
    fun onComplete()
}
