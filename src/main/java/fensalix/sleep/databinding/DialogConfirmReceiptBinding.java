/*
 * Binds the confirm-receipt dialog, a LinearLayout with a title, content text, an edit field for
 * the receipt and a confirm button. inflate loads R.layout.dialog_confirm_receipt and calls bind.
 * bind finds the four children by id, keeps the root as confirmreceiptRoot and returns one
 * instance. If any child is absent, it throws a NullPointerException with that id's resource name.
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

public final class DialogConfirmReceiptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as GeneralButton, so the view carrying id confirmreceipt_confirmtext must be one, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final GeneralButton confirmreceiptConfirmtext;

  @NonNull
  public final AppCompatTextView confirmreceiptContent;

  @NonNull
  public final AppCompatEditText confirmreceiptReceipt;

  @NonNull
  public final LinearLayout confirmreceiptRoot;

  @NonNull
  public final AppCompatTextView confirmreceiptTitle;

  /**
   * bind is the only caller, and it passes rootView and confirmreceiptRoot as the same
   * LinearLayout.
   */
  private DialogConfirmReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull GeneralButton confirmreceiptConfirmtext,
      @NonNull AppCompatTextView confirmreceiptContent,
      @NonNull AppCompatEditText confirmreceiptReceipt,
      @NonNull LinearLayout confirmreceiptRoot, @NonNull AppCompatTextView confirmreceiptTitle) {
    this.rootView = rootView;
    this.confirmreceiptConfirmtext = confirmreceiptConfirmtext;
    this.confirmreceiptContent = confirmreceiptContent;
    this.confirmreceiptReceipt = confirmreceiptReceipt;
    this.confirmreceiptRoot = confirmreceiptRoot;
    this.confirmreceiptTitle = confirmreceiptTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. The add below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_confirm_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmReceiptBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // Lookups go confirmtext, content, receipt, then title. With both content and title missing,
    // content is reported.
    missingId: {
      id = R.id.confirmreceipt_confirmtext;
      GeneralButton confirmreceiptConfirmtext = ViewBindings.findChildViewById(rootView, id);
      if (confirmreceiptConfirmtext == null) {
        break missingId;
      }

      id = R.id.confirmreceipt_content;
      AppCompatTextView confirmreceiptContent = ViewBindings.findChildViewById(rootView, id);
      if (confirmreceiptContent == null) {
        break missingId;
      }

      id = R.id.confirmreceipt_receipt;
      AppCompatEditText confirmreceiptReceipt = ViewBindings.findChildViewById(rootView, id);
      if (confirmreceiptReceipt == null) {
        break missingId;
      }

      // Cast, not looked up, so a root that is not a LinearLayout throws ClassCastException before
      // the title lookup.
      LinearLayout confirmreceiptRoot = (LinearLayout) rootView;

      id = R.id.confirmreceipt_title;
      AppCompatTextView confirmreceiptTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmreceiptTitle == null) {
        break missingId;
      }

      return new DialogConfirmReceiptBinding((LinearLayout) rootView, confirmreceiptConfirmtext,
          confirmreceiptContent, confirmreceiptReceipt, confirmreceiptRoot, confirmreceiptTitle);
    }
    // Only reachable by break, with id still set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
