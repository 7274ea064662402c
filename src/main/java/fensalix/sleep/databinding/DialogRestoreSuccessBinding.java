/*
 * Groups the children of the dialog_restore_success layout, whose root is a LinearLayout, into
 * final typed fields. inflate creates the tree and calls bind. bind looks up the four required
 * children in order and stops at the first absent one with a NullPointerException naming its id.
 * Otherwise it passes them, together with the root, to the private constructor.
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

public final class DialogRestoreSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView circleBackground;

  /**
   * Looked up under R.id.great; the field name and the layout id differ.
   */
  @NonNull
  public final GeneralButton greatButton;

  @NonNull
  public final ImageView okMark;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView title;

  private DialogRestoreSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView circleBackground, @NonNull GeneralButton greatButton,
      @NonNull ImageView okMark, @NonNull LinearLayout container,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.circleBackground = circleBackground;
    this.greatButton = greatButton;
    this.okMark = okMark;
    this.container = container;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRestoreSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only lends layout params. addView then attaches the
    // view, which needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_restore_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestoreSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search lets the code after this labelled block report exactly which
    // child was missing.
    missingId: {
      id = R.id.circle_background;
      ImageView circleBackground = ViewBindings.findChildViewById(rootView, id);
      if (circleBackground == null) {
        break missingId;
      }

      id = R.id.great;
      GeneralButton greatButton = ViewBindings.findChildViewById(rootView, id);
      if (greatButton == null) {
        break missingId;
      }

      id = R.id.ok_mark;
      ImageView okMark = ViewBindings.findChildViewById(rootView, id);
      if (okMark == null) {
        break missingId;
      }

      // container is the root view itself, so it and getRoot return the same object.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogRestoreSuccessBinding((LinearLayout) rootView, circleBackground, greatButton,
          okMark, container, title);
    }
    // Example: if ok_mark is absent, circle_background and great pass, the ok_mark check breaks
    // out, and the message names ok_mark; title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
