/*
 * Wraps the dialog_forgotpassword_validate layout, which holds fields for a validation code, a new
 * password and its confirmation, plus title, intro and resend texts and a submit button. inflate
 * builds the tree and passes it to bind. bind resolves nine children by id in order and builds the
 * binding, or throws naming the first absent id. The root is a FrameLayout kept as both root and
 * rootFrame, while rootLayout is a separate LinearLayout nested inside it, so the two layout
 * fields refer to different views.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogForgotpasswordValidateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final TextView didNotReceive;

  @NonNull
  public final TextView intro;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final TextView resend;

  /**
   * The same object as root, made public so callers can reach the frame without calling getRoot.
   */
  @NonNull
  public final FrameLayout rootFrame;

  /**
   * Unlike in the sibling bindings, this rootLayout is not the root; it is a child found by the
   * forgotpassword_validate_rootview id.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final GeneralButton submitButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText validationCode;

  private DialogForgotpasswordValidateBinding(@NonNull FrameLayout root,
      @NonNull EditText confirmPassword, @NonNull TextView didNotReceive, @NonNull TextView intro,
      @NonNull EditText newPassword, @NonNull TextView resend, @NonNull FrameLayout rootFrame,
      @NonNull LinearLayout rootLayout, @NonNull GeneralButton submitButton,
      @NonNull TextView title, @NonNull EditText validationCode) {
    this.root = root;
    this.confirmPassword = confirmPassword;
    this.didNotReceive = didNotReceive;
    this.intro = intro;
    this.newPassword = newPassword;
    this.resend = resend;
    this.rootFrame = rootFrame;
    this.rootLayout = rootLayout;
    this.submitButton = submitButton;
    this.title = title;
    this.validationCode = validationCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogForgotpasswordValidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForgotpasswordValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; addView handles it and needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_forgotpassword_validate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForgotpasswordValidateBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.forgotpassword_validate_confirm_password;
      EditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_did_not_receive;
      TextView didNotReceive = ViewBindings.findChildViewById(rootView, id);
      if (didNotReceive == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_intro;
      TextView intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_resend;
      TextView resend = ViewBindings.findChildViewById(rootView, id);
      if (resend == null) {
        break missingId;
      }

      // This cast sits between lookups but outside any null check. A root that is not a
      // FrameLayout throws ClassCastException here, before the remaining lookups run.
      FrameLayout rootFrame = (FrameLayout) rootView;

      // This lookup can fail even when the root exists, because it searches for a nested
      // LinearLayout rather than reusing rootView.
      id = R.id.forgotpassword_validate_rootview;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_submit_button;
      GeneralButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.forgotpassword_validate_validation_code;
      EditText validationCode = ViewBindings.findChildViewById(rootView, id);
      if (validationCode == null) {
        break missingId;
      }

      return new DialogForgotpasswordValidateBinding((FrameLayout) rootView, confirmPassword,
          didNotReceive, intro, newPassword, resend, rootFrame, rootLayout, submitButton, title,
          validationCode);
    }
    // With nine lookups, the message tells which one failed. For example, if only the resend view
    // is missing, five lookups run and the name printed is forgotpassword_validate_resend.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
