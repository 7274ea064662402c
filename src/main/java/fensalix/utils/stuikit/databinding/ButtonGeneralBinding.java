/*
 * Gives typed access to the views of the button_general layout. inflate builds the layout and
 * hands its root to bind, which looks up each required child by id and throws on the first one it
 * cannot find. The root is a MotionLayout and appears twice, as getRoot() and as motionLayout,
 * because bind passes the same view for both. The fields are final and set once by the private
 * constructor, so a binding can only be obtained through inflate or bind.
 */
package fensalix.utils.stuikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import fensalix.sleep.R;

/**
 * View binding of the button_general layout (the UI kit's ButtonGeneral).
 */
public final class ButtonGeneralBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final ImageView imageFillBackground;

  @NonNull
  public final ImageView imageLeftIcon;

  @NonNull
  public final ImageView imageMotionBackground;

  @NonNull
  public final ImageView imageShadow;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final TextView textButton;

  private ButtonGeneralBinding(@NonNull MotionLayout rootView, @NonNull ImageView imageFillBackground, @NonNull ImageView imageLeftIcon, @NonNull ImageView imageMotionBackground, @NonNull ImageView imageShadow, @NonNull MotionLayout motionLayout, @NonNull TextView textButton) {
    this.rootView = rootView;
    this.imageFillBackground = imageFillBackground;
    this.imageLeftIcon = imageLeftIcon;
    this.imageMotionBackground = imageMotionBackground;
    this.imageShadow = imageShadow;
    this.motionLayout = motionLayout;
    this.textButton = textButton;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the call returns the root rather than the parent, then adds it
    // by hand. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.button_general, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonGeneralBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the missing id;
    // reaching the return means all five children were found.
    missingId: {
      id = R.id.image_fill_background;
      // Searches the views below rootView, not rootView itself.
      ImageView imageFillBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageFillBackground == null) {
        break missingId;
      }

      id = R.id.image_left_icon;
      ImageView imageLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageLeftIcon == null) {
        break missingId;
      }

      id = R.id.image_motion_background;
      ImageView imageMotionBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageMotionBackground == null) {
        break missingId;
      }

      id = R.id.image_shadow;
      ImageView imageShadow = ViewBindings.findChildViewById(rootView, id);
      if (imageShadow == null) {
        break missingId;
      }

      id = R.id.text_button;
      TextView textButton = ViewBindings.findChildViewById(rootView, id);
      if (textButton == null) {
        break missingId;
      }

      return new ButtonGeneralBinding((MotionLayout) rootView, imageFillBackground, imageLeftIcon, imageMotionBackground, imageShadow, (MotionLayout) rootView, textButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
