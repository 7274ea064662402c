/*
 * Gives typed access to the views of the dialog_alert layout: a ConstraintLayout root with four
 * GeneralButton slots, an icon, and title and body texts. inflate creates the views and passes the
 * root to bind. bind requires all seven children and checks them in the order of the fields,
 * throwing a NullPointerException that names the first missing id. The fields are final, so a
 * binding holds the views it was built with and never looks them up again.
 */
package fensalix.utils.stuikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import fensalix.utils.stuikit.core.button.GeneralButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import fensalix.sleep.R;

/**
 * View binding of the dialog_alert layout (the UI kit's DialogAlert).
 */
public final class DialogAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GeneralButton generalButtonBottom;

  @NonNull
  public final GeneralButton generalButtonLeft;

  @NonNull
  public final GeneralButton generalButtonRight;

  @NonNull
  public final GeneralButton generalButtonTop;

  @NonNull
  public final ImageView imageViewDialogIcon;

  @NonNull
  public final TextView textViewDialogBody;

  @NonNull
  public final TextView textViewDialogTitle;

  private DialogAlertBinding(@NonNull ConstraintLayout rootView, @NonNull GeneralButton generalButtonBottom, @NonNull GeneralButton generalButtonLeft, @NonNull GeneralButton generalButtonRight, @NonNull GeneralButton generalButtonTop, @NonNull ImageView imageViewDialogIcon, @NonNull TextView textViewDialogBody, @NonNull TextView textViewDialogTitle) {
    this.rootView = rootView;
    this.generalButtonBottom = generalButtonBottom;
    this.generalButtonLeft = generalButtonLeft;
    this.generalButtonRight = generalButtonRight;
    this.generalButtonTop = generalButtonTop;
    this.imageViewDialogIcon = imageViewDialogIcon;
    this.textViewDialogBody = textViewDialogBody;
    this.textViewDialogTitle = textViewDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertBinding bind(@NonNull View rootView) {
    // Declared outside the block so the code after it can report which lookup failed.
    int id;
    missingId: {
      id = R.id.general_button_bottom;
      // The lookup returns whatever view has this id, so a view of another type there fails with
      // ClassCastException at this assignment.
      GeneralButton generalButtonBottom = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonBottom == null) {
        break missingId;
      }

      id = R.id.general_button_left;
      GeneralButton generalButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonLeft == null) {
        break missingId;
      }

      id = R.id.general_button_right;
      GeneralButton generalButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonRight == null) {
        break missingId;
      }

      id = R.id.general_button_top;
      GeneralButton generalButtonTop = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonTop == null) {
        break missingId;
      }

      id = R.id.image_view_dialog_icon;
      ImageView imageViewDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDialogIcon == null) {
        break missingId;
      }

      // text_view_dialog_body and text_view_dialog_title are the same R.id constants that
      // DialogNewsBinding looks up, since ids are shared across layouts.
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

      // The root is cast without a check, so the layout's top view must be a ConstraintLayout.
      return new DialogAlertBinding((ConstraintLayout) rootView, generalButtonBottom, generalButtonLeft, generalButtonRight, generalButtonTop, imageViewDialogIcon, textViewDialogBody, textViewDialogTitle);
    }
    // getResourceName gives a name like package:id/text_view_dialog_title, so the message names
    // the id even though ids are plain ints.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
