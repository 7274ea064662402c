/*
 * Holds only the root view of its layout and returns it from getRoot, without exposing any child
 * views.
 */
package fensalix.sleep.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogRoundtimepickerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private DialogRoundtimepickerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
