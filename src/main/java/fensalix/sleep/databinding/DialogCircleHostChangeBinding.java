/*
 * Binds the circle host-change dialog, a LinearLayout with a title, a description, the new host's
 * avatar and name, and an OK button. inflate loads R.layout.dialog_circle_host_change and calls
 * bind. bind finds the five children by id, treats the root itself as the root field and returns
 * one immutable instance. A missing child ends bind with a NullPointerException naming its
 * resource.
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
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogCircleHostChangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final SimpleDraweeView newHostAvatar;

  @NonNull
  public final AppCompatTextView newHostName;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final GeneralButton okButton;

  /**
   * Same LinearLayout as rootView and as the value getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * bind passes arguments in this parameter order (title before okButton), not in its own lookup
   * order, where ok_button is found before title.
   */
  private DialogCircleHostChangeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView description, @NonNull SimpleDraweeView newHostAvatar,
      @NonNull AppCompatTextView newHostName, @NonNull AppCompatTextView title,
      @NonNull GeneralButton okButton, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.description = description;
    this.newHostAvatar = newHostAvatar;
    this.newHostName = newHostName;
    this.title = title;
    this.okButton = okButton;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCircleHostChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCircleHostChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_circle_host_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCircleHostChangeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // Ids are checked as description, new_host_avatar, new_host_name, ok_button, title. The search
    // covers only views under rootView, so same-named ids elsewhere in the window are not picked
    // up.
    missingId: {
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.new_host_avatar;
      SimpleDraweeView newHostAvatar = ViewBindings.findChildViewById(rootView, id);
      if (newHostAvatar == null) {
        break missingId;
      }

      id = R.id.new_host_name;
      AppCompatTextView newHostName = ViewBindings.findChildViewById(rootView, id);
      if (newHostName == null) {
        break missingId;
      }

      id = R.id.ok_button;
      GeneralButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Cast rather than looked up, so a non-LinearLayout root throws ClassCastException before
      // the title lookup runs.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogCircleHostChangeBinding((LinearLayout) rootView, description, newHostAvatar,
          newHostName, title, okButton, root);
    }
    // Reached only by break, so id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
