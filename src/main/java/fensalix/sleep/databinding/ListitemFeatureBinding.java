/*
 * Binds a list row layout that has an AppCompatImageView and an AppCompatTextView under a
 * ConstraintLayout root. inflate builds the row from the listitem_feature layout, attaches it if
 * asked, and then delegates to bind. bind finds both children and throws with the missing id's
 * name if either is absent.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;

public final class ListitemFeatureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageIcon;

  @NonNull
  public final AppCompatTextView textContent;

  private ListitemFeatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageIcon, @NonNull AppCompatTextView textContent) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.textContent = textContent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemFeatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is checked before the text. If both are missing, the message names image_icon.
      id = R.id.image_icon;
      AppCompatImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.text_content;
      AppCompatTextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both children are found.
      return new ListitemFeatureBinding((ConstraintLayout) rootView, imageIcon, textContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListitemFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated row itself; with true it would return
    // parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.listitem_feature, parent, false);
    // Attaching by hand keeps the returned root as the row. When attachToParent is true, parent
    // must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. If a child is missing, the exception is thrown even though the
    // row may already have been added to parent.
    return bind(root);
  }
}
