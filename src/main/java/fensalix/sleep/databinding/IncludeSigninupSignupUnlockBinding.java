/*
 * Binds a layout that holds two custom buttons, an AppCompatEditText, a Flow and two text views.
 * Unlike the bindings with a ConstraintLayout root, this one stores the root as a plain View and
 * never casts it, so bind accepts any root under which the six required ids are found. bind looks
 * the ids up in order, stops at the first absent one and throws with its resource name. Otherwise
 * it hands all six views to the private constructor. getRoot returns the View given to bind.
 */
package fensalix.sleep.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class IncludeSigninupSignupUnlockBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final GeneralButton contactUsButton;

  @NonNull
  public final GeneralButton unlockButton;

  @NonNull
  public final AppCompatEditText unlockCodeEditText;

  @NonNull
  public final Flow buttonFlow;

  @NonNull
  public final AppCompatTextView contentText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * The root parameter is a plain View, which is why bind can pass rootView on without a cast.
   */
  private IncludeSigninupSignupUnlockBinding(@NonNull View rootView,
      @NonNull GeneralButton contactUsButton, @NonNull GeneralButton unlockButton,
      @NonNull AppCompatEditText unlockCodeEditText, @NonNull Flow buttonFlow,
      @NonNull AppCompatTextView contentText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.contactUsButton = contactUsButton;
    this.unlockButton = unlockButton;
    this.unlockCodeEditText = unlockCodeEditText;
    this.buttonFlow = buttonFlow;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSigninupSignupUnlockBinding bind(@NonNull View rootView) {
    // Holds whichever id is being looked up, so that after a break the code below the block can
    // name it.
    int id;
    missingId: {
      id = R.id.button_contactUs_signup_unlock;
      GeneralButton contactUsButton = ViewBindings.findChildViewById(rootView, id);
      if (contactUsButton == null) {
        break missingId;
      }

      // Each lookup runs only if the previous one succeeded. A null result breaks out before any
      // further search, so when several ids are missing only the earliest in this order is
      // reported.
      id = R.id.button_unlock_signup_unlock;
      GeneralButton unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.editText_unlockCode_signup_unlock;
      AppCompatEditText unlockCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (unlockCodeEditText == null) {
        break missingId;
      }

      id = R.id.flow_button_signup_unlock;
      Flow buttonFlow = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlow == null) {
        break missingId;
      }

      id = R.id.textView_content_signup_unlock;
      AppCompatTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.textView_title_signup_unlock;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View type works as the root as long as all six ids
      // are found beneath it.
      return new IncludeSigninupSignupUnlockBinding(rootView, contactUsButton, unlockButton,
          unlockCodeEditText, buttonFlow, contentText, titleText);
    }
    // Reached only through a break. The first missing id is reported by its full resource name
    // inside a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
