package fensalix.sleep.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no members here, so it exposes no view references.
 */
public final class ListitemIaboptionsBinding implements ViewBinding {
}
