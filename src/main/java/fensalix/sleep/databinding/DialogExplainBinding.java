/*
 * Wraps the dialog_explain layout and holds typed references to its title, description and two
 * buttons, so callers need no findViewById. Either inflate method builds a fresh view tree and
 * hands it to bind, which finds each child by id and builds the binding. bind can also be called
 * directly on a tree that was inflated elsewhere. Every field is set once in the private
 * constructor and never changes.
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

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogExplainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final GeneralButton buttonCancel;

  @NonNull
  public final GeneralButton buttonDelete;

  @NonNull
  public final AppCompatTextView textDescription;

  @NonNull
  public final AppCompatTextView textTitle;

  private DialogExplainBinding(@NonNull ConstraintLayout root, @NonNull GeneralButton buttonCancel,
      @NonNull GeneralButton buttonDelete, @NonNull AppCompatTextView textDescription,
      @NonNull AppCompatTextView textTitle) {
    this.root = root;
    this.buttonCancel = buttonCancel;
    this.buttonDelete = buttonDelete;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogExplainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExplainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root gets layout params suited to it, but the inflater
    // never attaches it here; the explicit addView below does that instead, and when
    // attachToParent is true the parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_explain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExplainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // If all four views are found, the block returns the binding. Control leaves the block only
    // through a break, and at that point id names the view that was absent.
    missingId: {
      id = R.id.button_cancel;
      GeneralButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_delete;
      GeneralButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.text_description;
      AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a root of any other type throws
      // ClassCastException here.
      return new DialogExplainBinding((ConstraintLayout) rootView, buttonCancel, buttonDelete,
          textDescription, textTitle);
    }
    // getResourceName turns the int id into its package:type/name form so the exception message
    // names the view. For example, if only the delete button is absent, the message ends in
    // id/button_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
