/*
 * Wraps the dialog_forestredeem layout, giving typed access to its image view, title, description
 * and confirm text view. The one-argument inflate delegates with no parent and no attachment; the
 * three-argument form inflates the layout and hands the tree to bind. bind resolves each child by
 * id, stops at the first absent one and reports it by resource name. The root LinearLayout is
 * stored twice: privately as root and publicly as rootLayout.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;

public final class DialogForestredeemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final SimpleDraweeView building;

  @NonNull
  public final AppCompatTextView confirmButton;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatTextView title;

  private DialogForestredeemBinding(@NonNull LinearLayout root, @NonNull SimpleDraweeView building,
      @NonNull AppCompatTextView confirmButton, @NonNull AppCompatTextView description,
      @NonNull LinearLayout rootLayout, @NonNull AppCompatTextView title) {
    this.root = root;
    this.building = building;
    this.confirmButton = confirmButton;
    this.description = description;
    this.rootLayout = rootLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogForestredeemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent, so the root gets no layout params from a container
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForestredeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; attaching happens only through addView below,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_forestredeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForestredeemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.forestredeem_building;
      SimpleDraweeView building = ViewBindings.findChildViewById(rootView, id);
      if (building == null) {
        break missingId;
      }

      id = R.id.forestredeem_confirm_button;
      AppCompatTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.forestredeem_description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // This cast sits between lookups but is not covered by the labelled block's null checks, so
      // a root of another type throws ClassCastException instead of the missing-view
      // NullPointerException.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.forestredeem_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogForestredeemBinding((LinearLayout) rootView, building, confirmButton,
          description, rootLayout, title);
    }
    // For example, if forestredeem_title is absent, the first three lookups succeed, id is left
    // holding the title's id, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
