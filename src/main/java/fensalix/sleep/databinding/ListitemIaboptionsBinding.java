package fensalix.sleep.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Declares only its root here, so it exposes no view references.
 */
public final class ListitemIaboptionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ListitemIaboptionsBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
