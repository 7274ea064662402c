/*
 * Gives typed access to the views of the dialog_news layout. On a ConstraintLayout root it holds a
 * Fresco drawee for the cover image, a GeneralButton for seeing more, an ImageButton for
 * cancelling, and title and body texts. inflate builds the layout and passes its root to bind.
 * bind needs all five children and throws a NullPointerException naming the first id it cannot
 * find.
 */
package fensalix.utils.stuikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import fensalix.utils.stuikit.core.button.GeneralButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import fensalix.sleep.R;

/**
 * View binding of the dialog_news layout (the UI kit's DialogNews).
 */
public final class DialogNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView draweeViewCoverImage;

  @NonNull
  public final GeneralButton generalButtonSeeMore;

  /**
   * Same id constant as in DialogEventBinding; the lookup is confined to this root, so the two
   * layouts do not clash.
   */
  @NonNull
  public final ImageButton imageButtonCancelDialog;

  /**
   * Uses the same text_view_dialog_body id as DialogAlertBinding, while dialog_event uses ids
   * ending in _event.
   */
  @NonNull
  public final TextView textViewDialogBody;

  @NonNull
  public final TextView textViewDialogTitle;

  private DialogNewsBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView draweeViewCoverImage, @NonNull GeneralButton generalButtonSeeMore, @NonNull ImageButton imageButtonCancelDialog, @NonNull TextView textViewDialogBody, @NonNull TextView textViewDialogTitle) {
    this.rootView = rootView;
    this.draweeViewCoverImage = draweeViewCoverImage;
    this.generalButtonSeeMore = generalButtonSeeMore;
    this.imageButtonCancelDialog = imageButtonCancelDialog;
    this.textViewDialogBody = textViewDialogBody;
    this.textViewDialogTitle = textViewDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root itself is returned. parent supplies the layout params
    // and, when attachToParent is true, must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewsBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out here with id set to the missing view, which skips the
    // constructor.
    missingId: {
      id = R.id.drawee_view_cover_image;
      SimpleDraweeView draweeViewCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (draweeViewCoverImage == null) {
        break missingId;
      }

      id = R.id.general_button_see_more;
      GeneralButton generalButtonSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonSeeMore == null) {
        break missingId;
      }

      id = R.id.image_button_cancel_dialog;
      ImageButton imageButtonCancelDialog = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCancelDialog == null) {
        break missingId;
      }

      id = R.id.text_view_dialog_body;
      TextView textViewDialogBody = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogBody == null) {
        break missingId;
      }

      id = R.id.text_view_dialog_title;
      TextView textViewDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout unchecked, so the layout's top view must be one.
      return new DialogNewsBinding((ConstraintLayout) rootView, draweeViewCoverImage, generalButtonSeeMore, imageButtonCancelDialog, textViewDialogBody, textViewDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, for example package:id/general_button_see_more.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
