/*
 * Builds typed references for the dialog_lottery layout. inflate creates the view tree and passes
 * its root to bind. bind looks up seven required children by ID, casts the root to LinearLayout
 * and hands everything to the private constructor. Callers then use the public final fields or
 * getRoot(), which stay fixed for the life of the binding.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogLotteryBinding implements ViewBinding {
  /**
   * This is the same object as llLotteryContainer, because bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GeneralButton btnCancel;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final ImageView imageResult;

  /**
   * This is not found by ID: bind assigns the root view itself here, so it can never trigger the
   * missing-view error.
   */
  @NonNull
  public final LinearLayout llLotteryContainer;

  @NonNull
  public final AppCompatTextView tvLotteryTicket;

  @NonNull
  public final AppCompatTextView tvTicketStorage;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final GeneralButton btnUse;

  /**
   * The constructor is private, so every instance comes from bind after all seven lookups returned
   * non-null views.
   */
  private DialogLotteryBinding(@NonNull LinearLayout rootView, @NonNull GeneralButton btnCancel,
      @NonNull AppCompatTextView tvDescription, @NonNull ImageView imageResult,
      @NonNull LinearLayout llLotteryContainer, @NonNull AppCompatTextView tvLotteryTicket,
      @NonNull AppCompatTextView tvTicketStorage, @NonNull AppCompatTextView tvTitle,
      @NonNull GeneralButton btnUse) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.tvDescription = tvDescription;
    this.imageResult = imageResult;
    this.llLotteryContainer = llLotteryContainer;
    this.tvLotteryTicket = tvLotteryTicket;
    this.tvTicketStorage = tvTicketStorage;
    this.tvTitle = tvTitle;
    this.btnUse = btnUse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLotteryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no layout params for the root and the view stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLotteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Passing
    // false means the explicit addView below does the attaching. If attachToParent is true, parent
    // must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.dialog_lottery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLotteryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.lottery_cancelbutton;
      GeneralButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.lottery_description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.lottery_image;
      ImageView imageResult = ViewBindings.findChildViewById(rootView, id);
      if (imageResult == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException before any
      // missing-view check runs.
      LinearLayout llLotteryContainer = (LinearLayout) rootView;

      id = R.id.lottery_ticketamount;
      AppCompatTextView tvLotteryTicket = ViewBindings.findChildViewById(rootView, id);
      if (tvLotteryTicket == null) {
        break missingId;
      }

      id = R.id.lottery_ticketused;
      AppCompatTextView tvTicketStorage = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketStorage == null) {
        break missingId;
      }

      id = R.id.lottery_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.lottery_usebutton;
      GeneralButton btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      return new DialogLotteryBinding((LinearLayout) rootView, btnCancel, tvDescription, imageResult,
          llLotteryContainer, tvLotteryTicket, tvTicketStorage, tvTitle, btnUse);
    }
    // id still holds the last ID tried, so only the first missing view is reported. For example,
    // if lottery_title and lottery_usebutton are both absent, the message names lottery_title, in
    // the form package:id/lottery_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
