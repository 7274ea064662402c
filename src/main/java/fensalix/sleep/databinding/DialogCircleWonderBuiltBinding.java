/*
 * Binds the circle wonder-built dialog, a ConstraintLayout holding a title, content text, a view
 * button and a Lottie animation under image_cover. inflate loads
 * R.layout.dialog_circle_wonder_built and hands its root to bind. bind finds the four children by
 * id in a fixed order and returns them with the root in one instance. If a child is missing, it
 * throws a NullPointerException naming the first id it could not find.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogCircleWonderBuiltBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout-rooted dialogs, no public field mirrors the root here, so it is
   * reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView circlewonderbuiltdialogContent;

  @NonNull
  public final AppCompatTextView circlewonderbuiltdialogTitle;

  @NonNull
  public final GeneralButton circlewonderbuiltdialogViewbutton;

  /**
   * Typed as LottieAnimationView, while the image_cover id in the crash-report binding is a
   * SimpleDraweeView. Each binding casts only to what its own layout holds, and a mismatched type
   * throws ClassCastException in bind.
   */
  @NonNull
  public final LottieAnimationView imageCover;

  private DialogCircleWonderBuiltBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView circlewonderbuiltdialogContent,
      @NonNull AppCompatTextView circlewonderbuiltdialogTitle,
      @NonNull GeneralButton circlewonderbuiltdialogViewbutton,
      @NonNull LottieAnimationView imageCover) {
    this.rootView = rootView;
    this.circlewonderbuiltdialogContent = circlewonderbuiltdialogContent;
    this.circlewonderbuiltdialogTitle = circlewonderbuiltdialogTitle;
    this.circlewonderbuiltdialogViewbutton = circlewonderbuiltdialogViewbutton;
    this.imageCover = imageCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCircleWonderBuiltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCircleWonderBuiltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. With attachToParent true, parent must be non-null since
    // addView is called on it.
    View root = inflater.inflate(R.layout.dialog_circle_wonder_built, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCircleWonderBuiltBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // Order is content, title, viewbutton, image_cover. When several are missing, the first in
    // this order is named.
    missingId: {
      id = R.id.circlewonderbuiltdialog_content;
      AppCompatTextView circlewonderbuiltdialogContent = ViewBindings.findChildViewById(rootView, id);
      if (circlewonderbuiltdialogContent == null) {
        break missingId;
      }

      id = R.id.circlewonderbuiltdialog_title;
      AppCompatTextView circlewonderbuiltdialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (circlewonderbuiltdialogTitle == null) {
        break missingId;
      }

      id = R.id.circlewonderbuiltdialog_viewbutton;
      GeneralButton circlewonderbuiltdialogViewbutton = ViewBindings.findChildViewById(rootView, id);
      if (circlewonderbuiltdialogViewbutton == null) {
        break missingId;
      }

      id = R.id.image_cover;
      LottieAnimationView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, after all four lookups succeed, so a wrong
      // root type surfaces as ClassCastException and not as a missing-view error.
      return new DialogCircleWonderBuiltBinding((ConstraintLayout) rootView,
          circlewonderbuiltdialogContent, circlewonderbuiltdialogTitle,
          circlewonderbuiltdialogViewbutton, imageCover);
    }
    // id holds whichever lookup ran last, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
