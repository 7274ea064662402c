/*
 * Holds a single ConstraintLayout passed to its private constructor and returns it from getRoot.
 * It declares no child view fields and no inflate or bind method.
 */
package fensalix.sleep.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogKickedoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private DialogKickedoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
