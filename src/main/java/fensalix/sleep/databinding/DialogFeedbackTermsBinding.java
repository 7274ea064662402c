/*
 * Wraps the dialog_feedback_terms layout with typed references to its title, description, terms
 * text, agree and disagree buttons, and the row that holds them. inflate builds the view tree and
 * passes it to bind, which looks up each child by id and fails at once with a NullPointerException
 * naming the first absent one. Unlike the sibling bindings, this one offers only the
 * three-argument inflate, so callers must always give a parent (possibly null) and say whether to
 * attach.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogFeedbackTermsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final GeneralButton buttonAgree;

  @NonNull
  public final GeneralButton buttonDisagree;

  @NonNull
  public final LinearLayout rootButtons;

  /**
   * Holds the same object as root; it is public because root itself is private and reachable only
   * through getRoot.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView textDescription;

  @NonNull
  public final AppCompatTextView textTerms;

  @NonNull
  public final AppCompatTextView textTitle;

  private DialogFeedbackTermsBinding(@NonNull ConstraintLayout root,
      @NonNull GeneralButton buttonAgree, @NonNull GeneralButton buttonDisagree,
      @NonNull LinearLayout rootButtons, @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatTextView textDescription, @NonNull AppCompatTextView textTerms,
      @NonNull AppCompatTextView textTitle) {
    this.root = root;
    this.buttonAgree = buttonAgree;
    this.buttonDisagree = buttonDisagree;
    this.rootButtons = rootButtons;
    this.rootLayout = rootLayout;
    this.textDescription = textDescription;
    this.textTerms = textTerms;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogFeedbackTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on to the inflater; the addView below does the attaching, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_feedback_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackTermsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Field names and resource ids differ here: the agree and disagree buttons live under ids
      // with an image_ prefix, so renaming either side means editing this lookup.
      id = R.id.image_button_agree;
      GeneralButton buttonAgree = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgree == null) {
        break missingId;
      }

      id = R.id.image_button_disagree;
      GeneralButton buttonDisagree = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisagree == null) {
        break missingId;
      }

      id = R.id.root_buttons;
      LinearLayout rootButtons = ViewBindings.findChildViewById(rootView, id);
      if (rootButtons == null) {
        break missingId;
      }

      // No lookup is needed because the layout root is this view. The cast throws
      // ClassCastException, rather than breaking out, if the root is some other type.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.text_description;
      AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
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

      // rootView is cast a second time for root, so root and rootLayout end up as the same
      // instance.
      return new DialogFeedbackTermsBinding((ConstraintLayout) rootView, buttonAgree,
          buttonDisagree, rootButtons, rootLayout, textDescription, textTerms, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
