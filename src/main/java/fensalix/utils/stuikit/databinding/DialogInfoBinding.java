/*
 * Gives typed access to the views of the dialog_info layout. Its ConstraintLayout root holds
 * fifteen required children of eight view types, among them a Lottie animation, a Fresco drawee, a
 * scroll view, a nested ConstraintLayout and four GeneralButtons. inflate creates the views and
 * passes the root to bind. bind finds each child by id below the root and throws a
 * NullPointerException naming the first id it cannot find. The fields are final, so a binding
 * keeps the views it found at bind time.
 */
package fensalix.utils.stuikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import fensalix.utils.stuikit.core.button.GeneralButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import fensalix.sleep.R;

/**
 * View binding of the dialog_info layout (the UI kit's DialogInfo).
 */
public final class DialogInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationImage;

  @NonNull
  public final GeneralButton buttonBottom;

  /**
   * A plain ImageView, where dialog_event and dialog_news use an ImageButton for their cancel
   * control.
   */
  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final GeneralButton buttonLeft;

  @NonNull
  public final GeneralButton buttonRight;

  @NonNull
  public final GeneralButton buttonTop;

  /**
   * A separate ConstraintLayout from the root: bind searches only below rootView, so this id names
   * a nested view.
   */
  @NonNull
  public final ConstraintLayout cardContainer;

  @NonNull
  public final TextView content;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final SimpleDraweeView image;

  @NonNull
  public final TextView label;

  @NonNull
  public final FrameLayout rootTopImage;

  @NonNull
  public final TextView textNeverShowAgain;

  @NonNull
  public final ImageView tintTarget;

  @NonNull
  public final TextView title;

  /**
   * Takes the root separately from cardContainer, so getRoot() returns the outer layout and not
   * the card.
   */
  private DialogInfoBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView animationImage, @NonNull GeneralButton buttonBottom, @NonNull ImageView buttonClose, @NonNull GeneralButton buttonLeft, @NonNull GeneralButton buttonRight, @NonNull GeneralButton buttonTop, @NonNull ConstraintLayout cardContainer, @NonNull TextView content, @NonNull ScrollView contentScroll, @NonNull SimpleDraweeView image, @NonNull TextView label, @NonNull FrameLayout rootTopImage, @NonNull TextView textNeverShowAgain, @NonNull ImageView tintTarget, @NonNull TextView title) {
    this.rootView = rootView;
    this.animationImage = animationImage;
    this.buttonBottom = buttonBottom;
    this.buttonClose = buttonClose;
    this.buttonLeft = buttonLeft;
    this.buttonRight = buttonRight;
    this.buttonTop = buttonTop;
    this.cardContainer = cardContainer;
    this.content = content;
    this.contentScroll = contentScroll;
    this.image = image;
    this.label = label;
    this.rootTopImage = rootTopImage;
    this.textNeverShowAgain = textNeverShowAgain;
    this.tintTarget = tintTarget;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root; with no parent, its layout_ attributes give no layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_info, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so it must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInfoBinding bind(@NonNull View rootView) {
    int id;
    // Fifteen lookups run in field order; when several ids are missing, only the first is
    // reported.
    missingId: {
      id = R.id.animation_image;
      // A view of another type with this id fails with ClassCastException at this assignment,
      // before the remaining lookups run.
      LottieAnimationView animationImage = ViewBindings.findChildViewById(rootView, id);
      if (animationImage == null) {
        break missingId;
      }

      id = R.id.button_bottom;
      GeneralButton buttonBottom = ViewBindings.findChildViewById(rootView, id);
      if (buttonBottom == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_left;
      GeneralButton buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      id = R.id.button_right;
      GeneralButton buttonRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRight == null) {
        break missingId;
      }

      id = R.id.button_top;
      GeneralButton buttonTop = ViewBindings.findChildViewById(rootView, id);
      if (buttonTop == null) {
        break missingId;
      }

      id = R.id.card_container;
      ConstraintLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      // This is the app's R.id.content from fensalix.sleep.R, not android.R.id.content.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      // Plain names like image, label and title match the first view with that id found under the
      // root, so each should appear only once in this layout.
      id = R.id.image;
      SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.root_top_image;
      FrameLayout rootTopImage = ViewBindings.findChildViewById(rootView, id);
      if (rootTopImage == null) {
        break missingId;
      }

      id = R.id.text_never_show_again;
      TextView textNeverShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (textNeverShowAgain == null) {
        break missingId;
      }

      id = R.id.tint_target;
      ImageView tintTarget = ViewBindings.findChildViewById(rootView, id);
      if (tintTarget == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Many arguments share a type (four GeneralButtons, four TextViews, two ImageViews), so
      // their order must follow the constructor's parameters; a swap would compile and bind the
      // wrong view.
      return new DialogInfoBinding((ConstraintLayout) rootView, animationImage, buttonBottom, buttonClose, buttonLeft, buttonRight, buttonTop, cardContainer, content, contentScroll, image, label, rootTopImage, textNeverShowAgain, tintTarget, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id into a package:id/name string for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
