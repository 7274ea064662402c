/*
 * Gives typed access to the views of the dialog_event layout: a Fresco SimpleDraweeView for the
 * cover, two GeneralButtons, an ImageButton for cancelling, and texts for the title, body and
 * time. bind requires all seven children. The first id it fails to find, in the order of the
 * fields, is the one named in the thrown NullPointerException, even if later ones are missing too.
 * inflate adds the root to parent before binding it, so when attachToParent is true and bind
 * throws, the root stays in parent unbound.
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
 * View binding of the dialog_event layout (the UI kit's DialogEvent).
 */
public final class DialogEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView draweeViewCoverImageEvent;

  @NonNull
  public final GeneralButton generalButtonButton1Event;

  @NonNull
  public final GeneralButton generalButtonButton2Event;

  @NonNull
  public final ImageButton imageButtonCancelDialog;

  @NonNull
  public final TextView textViewDialogBodyEvent;

  @NonNull
  public final TextView textViewDialogTimeEvent;

  @NonNull
  public final TextView textViewDialogTitleEvent;

  private DialogEventBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView draweeViewCoverImageEvent, @NonNull GeneralButton generalButtonButton1Event, @NonNull GeneralButton generalButtonButton2Event, @NonNull ImageButton imageButtonCancelDialog, @NonNull TextView textViewDialogBodyEvent, @NonNull TextView textViewDialogTimeEvent, @NonNull TextView textViewDialogTitleEvent) {
    this.rootView = rootView;
    this.draweeViewCoverImageEvent = draweeViewCoverImageEvent;
    this.generalButtonButton1Event = generalButtonButton1Event;
    this.generalButtonButton2Event = generalButtonButton2Event;
    this.imageButtonCancelDialog = imageButtonCancelDialog;
    this.textViewDialogBodyEvent = textViewDialogBodyEvent;
    this.textViewDialogTimeEvent = textViewDialogTimeEvent;
    this.textViewDialogTitleEvent = textViewDialogTitleEvent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching, so the root's layout params come from the parent's
    // type.
    View root = inflater.inflate(R.layout.dialog_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drawee_view_cover_image_event;
      SimpleDraweeView draweeViewCoverImageEvent = ViewBindings.findChildViewById(rootView, id);
      if (draweeViewCoverImageEvent == null) {
        break missingId;
      }

      id = R.id.general_button_button1_event;
      GeneralButton generalButtonButton1Event = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonButton1Event == null) {
        break missingId;
      }

      id = R.id.general_button_button2_event;
      GeneralButton generalButtonButton2Event = ViewBindings.findChildViewById(rootView, id);
      if (generalButtonButton2Event == null) {
        break missingId;
      }

      // image_button_cancel_dialog is also looked up by DialogNewsBinding. R.id constants are
      // shared, but the search is limited to this root, so the two layouts do not clash.
      id = R.id.image_button_cancel_dialog;
      ImageButton imageButtonCancelDialog = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCancelDialog == null) {
        break missingId;
      }

      // These lookups use ids ending in _event, which are distinct from the text_view_dialog_body
      // and text_view_dialog_title ids of dialog_alert and dialog_news.
      id = R.id.text_view_dialog_body_event;
      TextView textViewDialogBodyEvent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogBodyEvent == null) {
        break missingId;
      }

      id = R.id.text_view_dialog_time_event;
      TextView textViewDialogTimeEvent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogTimeEvent == null) {
        break missingId;
      }

      id = R.id.text_view_dialog_title_event;
      TextView textViewDialogTitleEvent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogTitleEvent == null) {
        break missingId;
      }

      // Arguments of the same type (two GeneralButtons, three TextViews) must follow the
      // constructor's parameter order; swapping two would still compile and bind the wrong view.
      return new DialogEventBinding((ConstraintLayout) rootView, draweeViewCoverImageEvent, generalButtonButton1Event, generalButtonButton2Event, imageButtonCancelDialog, textViewDialogBodyEvent, textViewDialogTimeEvent, textViewDialogTitleEvent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException rather than a resource exception, with the id's full
    // resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
