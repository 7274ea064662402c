/*
 * Builds typed references for the dialog_reroll layout. inflate creates the tree and hands its
 * root to bind. bind checks seven required children, casts the root to LinearLayout and passes
 * everything to the private constructor. Callers then use the public fields or getRoot(). A
 * missing child stops binding and names the first absent ID.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogRerollBinding implements ViewBinding {
  /**
   * This is the same object as llRerollContainer, because bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GeneralButton btnCancel;

  /**
   * tvPayLeft is read from rolldialog_coinamount, and tvPayRight from rolldialog_coins. The fields
   * match by ID, not by name.
   */
  @NonNull
  public final TextView tvPayLeft;

  @NonNull
  public final TextView tvPayRight;

  @NonNull
  public final SimpleDraweeView nextImage;

  @NonNull
  public final SimpleDraweeView prevImage;

  @NonNull
  public final GeneralButton btnRollReset;

  /**
   * This is the root view itself, so it needs no lookup and is never reported missing.
   */
  @NonNull
  public final LinearLayout llRerollContainer;

  @NonNull
  public final TextView tvRerollTitle;

  /**
   * The constructor is private, so every instance comes from bind after all lookups returned
   * non-null views.
   */
  private DialogRerollBinding(@NonNull LinearLayout rootView, @NonNull GeneralButton btnCancel,
      @NonNull TextView tvPayLeft, @NonNull TextView tvPayRight,
      @NonNull SimpleDraweeView nextImage, @NonNull SimpleDraweeView prevImage,
      @NonNull GeneralButton btnRollReset, @NonNull LinearLayout llRerollContainer,
      @NonNull TextView tvRerollTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.tvPayLeft = tvPayLeft;
    this.tvPayRight = tvPayRight;
    this.nextImage = nextImage;
    this.prevImage = prevImage;
    this.btnRollReset = btnRollReset;
    this.llRerollContainer = llRerollContainer;
    this.tvRerollTitle = tvRerollTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRerollBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRerollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. addView does the attaching and throws if
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.dialog_reroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRerollBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.rolldialog_cancelbutton;
      GeneralButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.rolldialog_coinamount;
      TextView tvPayLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvPayLeft == null) {
        break missingId;
      }

      id = R.id.rolldialog_coins;
      TextView tvPayRight = ViewBindings.findChildViewById(rootView, id);
      if (tvPayRight == null) {
        break missingId;
      }

      id = R.id.rolldialog_nextimage;
      SimpleDraweeView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.rolldialog_previmage;
      SimpleDraweeView prevImage = ViewBindings.findChildViewById(rootView, id);
      if (prevImage == null) {
        break missingId;
      }

      id = R.id.rolldialog_rerollbutton;
      // btnRollReset is read from rolldialog_rerollbutton.
      GeneralButton btnRollReset = ViewBindings.findChildViewById(rootView, id);
      if (btnRollReset == null) {
        break missingId;
      }

      // The root cast sits between lookups. id still holds rolldialog_rerollbutton here, but no
      // break follows, so that ID is never reported wrongly. A root that is not a LinearLayout
      // throws ClassCastException.
      LinearLayout llRerollContainer = (LinearLayout) rootView;

      id = R.id.rolldialog_title;
      TextView tvRerollTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRerollTitle == null) {
        break missingId;
      }

      return new DialogRerollBinding((LinearLayout) rootView, btnCancel, tvPayLeft, tvPayRight,
          nextImage, prevImage, btnRollReset, llRerollContainer, tvRerollTitle);
    }
    // Only the first failure is reported. For example, if rolldialog_previmage and
    // rolldialog_title are both absent, the message names rolldialog_previmage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
