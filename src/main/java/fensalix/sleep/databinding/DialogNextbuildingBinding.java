/*
 * Builds typed references for the dialog_nextbuilding layout. inflate creates the tree and passes
 * its root to bind. bind checks nine required children in a fixed order, casts the root to
 * LinearLayout and passes everything to the private constructor. If any child is missing, no
 * binding is returned and the exception names the first absent ID.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;

public final class DialogNextbuildingBinding implements ViewBinding {
  /**
   * This is the same object as llNextBuildingContainer, because bind passes the cast root for
   * both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageArrow;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final SimpleDraweeView imageBuilding;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final ImageView imageGift;

  /**
   * This is the root view itself, assigned in bind without a lookup, so it can never be reported
   * as missing.
   */
  @NonNull
  public final LinearLayout llNextBuildingContainer;

  @NonNull
  public final AppCompatTextView tvNextBuildingTicketCount;

  @NonNull
  public final FrameLayout flTicketContainer;

  @NonNull
  public final AppCompatTextView tvNextBuildingTitle;

  /**
   * The constructor is private, so every instance comes from bind with all references already
   * checked as non-null.
   */
  private DialogNextbuildingBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageArrow,
      @NonNull ImageView imageBackground, @NonNull SimpleDraweeView imageBuilding,
      @NonNull AppCompatTextView tvCancel, @NonNull AppCompatTextView tvDescription,
      @NonNull ImageView imageGift, @NonNull LinearLayout llNextBuildingContainer,
      @NonNull AppCompatTextView tvNextBuildingTicketCount, @NonNull FrameLayout flTicketContainer,
      @NonNull AppCompatTextView tvNextBuildingTitle) {
    this.rootView = rootView;
    this.imageArrow = imageArrow;
    this.imageBackground = imageBackground;
    this.imageBuilding = imageBuilding;
    this.tvCancel = tvCancel;
    this.tvDescription = tvDescription;
    this.imageGift = imageGift;
    this.llNextBuildingContainer = llNextBuildingContainer;
    this.tvNextBuildingTicketCount = tvNextBuildingTicketCount;
    this.flTicketContainer = flTicketContainer;
    this.tvNextBuildingTitle = tvNextBuildingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNextbuildingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNextbuildingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching happens through addView,
    // so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.dialog_nextbuilding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNextbuildingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and its ID is reported.
    int id;
    missingId: {
      // Fields are matched by ID, not by name. imageArrow is read from nextbuilding_assign, and
      // tvCancel, further down, from nextbuilding_cancelnb.
      id = R.id.nextbuilding_assign;
      ImageView imageArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageArrow == null) {
        break missingId;
      }

      id = R.id.nextbuilding_back;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.nextbuilding_building;
      // The generic lookup is cast to the declared type at assignment. If the layout puts another
      // view class under nextbuilding_building, this throws ClassCastException instead of the
      // missing-view error.
      SimpleDraweeView imageBuilding = ViewBindings.findChildViewById(rootView, id);
      if (imageBuilding == null) {
        break missingId;
      }

      id = R.id.nextbuilding_cancelnb;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.nextbuilding_description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.nextbuilding_gift;
      ImageView imageGift = ViewBindings.findChildViewById(rootView, id);
      if (imageGift == null) {
        break missingId;
      }

      // id still holds nextbuilding_gift here, but nothing breaks out before the next assignment,
      // so that ID is never misreported.
      LinearLayout llNextBuildingContainer = (LinearLayout) rootView;

      id = R.id.nextbuilding_ticketnumber;
      AppCompatTextView tvNextBuildingTicketCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNextBuildingTicketCount == null) {
        break missingId;
      }

      // flTicketContainer is read from nextbuilding_ticketroot and must be a FrameLayout in the
      // layout.
      id = R.id.nextbuilding_ticketroot;
      FrameLayout flTicketContainer = ViewBindings.findChildViewById(rootView, id);
      if (flTicketContainer == null) {
        break missingId;
      }

      id = R.id.nextbuilding_title;
      AppCompatTextView tvNextBuildingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNextBuildingTitle == null) {
        break missingId;
      }

      return new DialogNextbuildingBinding((LinearLayout) rootView, imageArrow, imageBackground,
          imageBuilding, tvCancel, tvDescription, imageGift, llNextBuildingContainer,
          tvNextBuildingTicketCount, flTicketContainer, tvNextBuildingTitle);
    }
    // The checks run in order, so if nextbuilding_back and nextbuilding_title are both missing,
    // only nextbuilding_back is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
