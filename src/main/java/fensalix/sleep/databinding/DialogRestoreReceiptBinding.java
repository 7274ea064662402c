/*
 * Binds the dialog_restore_receipt layout into one object of final typed fields: a LinearLayout
 * root holding text views, an editable receipt field and two GeneralButton children. inflate
 * builds the tree and forwards it to bind. bind looks up each required child by id and only then
 * calls the private constructor; container is the root itself. A missing child aborts the whole
 * bind with a NullPointerException naming its id.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogRestoreReceiptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final GeneralButton feedback;

  /**
   * Typed only as View, so a view of any class carrying padding_between_button satisfies the
   * lookup.
   */
  @NonNull
  public final View paddingBetweenButton;

  @NonNull
  public final AppCompatEditText receipt;

  @NonNull
  public final GeneralButton restore;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView tips;

  @NonNull
  public final AppCompatTextView title;

  private DialogRestoreReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView description, @NonNull GeneralButton feedback,
      @NonNull View paddingBetweenButton, @NonNull AppCompatEditText receipt,
      @NonNull GeneralButton restore, @NonNull LinearLayout container, @NonNull AppCompatTextView tips,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.feedback = feedback;
    this.paddingBetweenButton = paddingBetweenButton;
    this.receipt = receipt;
    this.restore = restore;
    this.container = container;
    this.tips = tips;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRestoreReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params during inflation. Attaching is done by
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_restore_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestoreReceiptBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, which is what the error path below
    // reports. These ids have short names such as title and description, and any descendant
    // carrying one of them passes its check.
    missingId: {
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.feedback;
      GeneralButton feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.padding_between_button;
      View paddingBetweenButton = ViewBindings.findChildViewById(rootView, id);
      if (paddingBetweenButton == null) {
        break missingId;
      }

      id = R.id.receipt;
      AppCompatEditText receipt = ViewBindings.findChildViewById(rootView, id);
      if (receipt == null) {
        break missingId;
      }

      id = R.id.restore;
      GeneralButton restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      // Cast of the root itself; a non-LinearLayout root fails here with ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tips;
      AppCompatTextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogRestoreReceiptBinding((LinearLayout) rootView, description, feedback,
          paddingBetweenButton, receipt, restore, container, tips, title);
    }
    // Example: if receipt is absent, the description, feedback and padding_between_button checks
    // pass, then the receipt lookup breaks out. The thrown message names the receipt id, and
    // restore, tips and title are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
