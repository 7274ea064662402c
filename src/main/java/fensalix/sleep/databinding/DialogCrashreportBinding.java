/*
 * Binds the crash-report dialog, a ConstraintLayout holding a cover image, title, description,
 * hint and terms text, and agree and disagree buttons. inflate loads R.layout.dialog_crashreport
 * and hands its root to bind. bind looks up all seven children by id and returns them with the
 * root in one immutable instance. The first child it cannot find stops bind with a
 * NullPointerException that names that child's resource.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogCrashreportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * No listener is set on either button in this class; it only holds the references.
   */
  @NonNull
  public final GeneralButton buttonAgree;

  @NonNull
  public final GeneralButton buttonDisagree;

  @NonNull
  public final SimpleDraweeView imageCover;

  @NonNull
  public final AppCompatTextView textDescription;

  @NonNull
  public final AppCompatTextView textHint;

  @NonNull
  public final AppCompatTextView textTerms;

  @NonNull
  public final AppCompatTextView textTitle;

  /**
   * Seven child views plus the root, which bind supplies in this same order.
   */
  private DialogCrashreportBinding(@NonNull ConstraintLayout rootView,
      @NonNull GeneralButton buttonAgree, @NonNull GeneralButton buttonDisagree,
      @NonNull SimpleDraweeView imageCover, @NonNull AppCompatTextView textDescription,
      @NonNull AppCompatTextView textHint, @NonNull AppCompatTextView textTerms,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.buttonAgree = buttonAgree;
    this.buttonDisagree = buttonDisagree;
    this.imageCover = imageCover;
    this.textDescription = textDescription;
    this.textHint = textHint;
    this.textTerms = textTerms;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCrashreportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCrashreportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. When attachToParent is true, parent must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_crashreport, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCrashreportBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // The seven lookups follow alphabetical id order, from button_agree to text_title. If only
    // text_title is missing, six views are found before the exception fires.
    missingId: {
      id = R.id.button_agree;
      GeneralButton buttonAgree = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgree == null) {
        break missingId;
      }

      id = R.id.button_disagree;
      GeneralButton buttonDisagree = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisagree == null) {
        break missingId;
      }

      id = R.id.image_cover;
      SimpleDraweeView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      id = R.id.text_description;
      AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_hint;
      AppCompatTextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.text_terms;
      AppCompatTextView textTerms = ViewBindings.findChildViewById(rootView, id);
      if (textTerms == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup has passed, so there is no
      // cast before then.
      return new DialogCrashreportBinding((ConstraintLayout) rootView, buttonAgree, buttonDisagree,
          imageCover, textDescription, textHint, textTerms, textTitle);
    }
    // getResourceName gives a package:type/entry string, for example one ending in id/text_title,
    // which is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
