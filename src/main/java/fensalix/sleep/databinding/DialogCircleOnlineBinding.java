/*
 * Wraps a single LinearLayout as a ViewBinding with no child view fields; getRoot returns the
 * instance passed to the private constructor.
 */
package fensalix.sleep.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogCircleOnlineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogCircleOnlineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
