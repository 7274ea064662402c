package fensalix.sleep.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields or factory methods of its own.
 */
public final class DialogRoundtimepickerBinding implements ViewBinding {
}
