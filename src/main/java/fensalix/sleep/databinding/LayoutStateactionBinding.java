/*
 * Binds a layout whose root is the custom StateActionView and gives typed access to its eight
 * required children: a hint text with its LinearLayout, and two groups each made of a
 * LinearLayout, a FrameLayout and a text view. bind finds each id below the given root in a fixed
 * order and throws with the name of the first missing id. It casts the root to StateActionView
 * only after every child is found. Because getRoot returns StateActionView, callers get the custom
 * view without a cast of their own.
 */
package fensalix.sleep.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.sleep.activities.main.StateActionView;

public final class LayoutStateactionBinding implements ViewBinding {
  /**
   * Typed as StateActionView so that getRoot can return the custom type directly.
   */
  @NonNull
  private final StateActionView rootView;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final FrameLayout interruptButton;

  @NonNull
  public final LinearLayout interruptButtonRoot;

  @NonNull
  public final AppCompatTextView interruptButtonText;

  @NonNull
  public final LinearLayout rootHint;

  @NonNull
  public final FrameLayout stateButton;

  @NonNull
  public final LinearLayout stateButtonRoot;

  @NonNull
  public final AppCompatTextView stateButtonText;

  private LayoutStateactionBinding(@NonNull StateActionView rootView,
      @NonNull AppCompatTextView hintText, @NonNull FrameLayout interruptButton,
      @NonNull LinearLayout interruptButtonRoot, @NonNull AppCompatTextView interruptButtonText,
      @NonNull LinearLayout rootHint, @NonNull FrameLayout stateButton,
      @NonNull LinearLayout stateButtonRoot, @NonNull AppCompatTextView stateButtonText) {
    this.rootView = rootView;
    this.hintText = hintText;
    this.interruptButton = interruptButton;
    this.interruptButtonRoot = interruptButtonRoot;
    this.interruptButtonText = interruptButtonText;
    this.rootHint = rootHint;
    this.stateButton = stateButton;
    this.stateButtonRoot = stateButtonRoot;
    this.stateButtonText = stateButtonText;
  }

  @NonNull
  public StateActionView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStateactionBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still names the view that was not found.
    int id;
    missingId: {
      id = R.id.hint_text;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.interrupt_button;
      FrameLayout interruptButton = ViewBindings.findChildViewById(rootView, id);
      if (interruptButton == null) {
        break missingId;
      }

      id = R.id.interrupt_button_root;
      LinearLayout interruptButtonRoot = ViewBindings.findChildViewById(rootView, id);
      if (interruptButtonRoot == null) {
        break missingId;
      }

      id = R.id.interrupt_button_text;
      AppCompatTextView interruptButtonText = ViewBindings.findChildViewById(rootView, id);
      if (interruptButtonText == null) {
        break missingId;
      }

      // The lookups run in the alphabetical order of the resource names, so root_hint is checked
      // after the interrupt_ ids and before the state_ ids. This order decides which id the
      // exception names when several are missing.
      id = R.id.root_hint;
      LinearLayout rootHint = ViewBindings.findChildViewById(rootView, id);
      if (rootHint == null) {
        break missingId;
      }

      id = R.id.state_button;
      FrameLayout stateButton = ViewBindings.findChildViewById(rootView, id);
      if (stateButton == null) {
        break missingId;
      }

      id = R.id.state_button_root;
      LinearLayout stateButtonRoot = ViewBindings.findChildViewById(rootView, id);
      if (stateButtonRoot == null) {
        break missingId;
      }

      id = R.id.state_button_text;
      AppCompatTextView stateButtonText = ViewBindings.findChildViewById(rootView, id);
      if (stateButtonText == null) {
        break missingId;
      }

      // If the view passed to bind is not a StateActionView, this cast throws ClassCastException
      // even though every child was found.
      return new LayoutStateactionBinding((StateActionView) rootView, hintText, interruptButton,
          interruptButtonRoot, interruptButtonText, rootHint, stateButton, stateButtonRoot,
          stateButtonText);
    }
    // Only a break leads here. getResourceName gives the failing id's full name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
