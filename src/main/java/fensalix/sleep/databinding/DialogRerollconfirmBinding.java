/*
 * Wraps one inflated dialog_rerollconfirm view tree and exposes its children as typed final
 * fields, so callers can skip repeated lookups. Callers either use inflate, which builds the tree
 * and hands it to bind, or call bind directly on an existing tree. bind resolves every required
 * child by id, and only when all of them are found does the private constructor store them. The
 * root must be a LinearLayout, and container is that same root object, not a separate child.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogRerollconfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GeneralButton cancelButton;

  @NonNull
  public final ImageView nextCheckmark;

  @NonNull
  public final SimpleDraweeView nextImage;

  @NonNull
  public final FrameLayout padding;

  @NonNull
  public final ImageView prevCheckmark;

  @NonNull
  public final SimpleDraweeView prevImage;

  @NonNull
  public final GeneralButton rerollButton;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView title;

  private DialogRerollconfirmBinding(@NonNull LinearLayout rootView,
      @NonNull GeneralButton cancelButton, @NonNull ImageView nextCheckmark,
      @NonNull SimpleDraweeView nextImage, @NonNull FrameLayout padding,
      @NonNull ImageView prevCheckmark, @NonNull SimpleDraweeView prevImage,
      @NonNull GeneralButton rerollButton, @NonNull LinearLayout container,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.nextCheckmark = nextCheckmark;
    this.nextImage = nextImage;
    this.padding = padding;
    this.prevCheckmark = prevCheckmark;
    this.prevImage = prevImage;
    this.rerollButton = rerollButton;
    this.container = container;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRerollconfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRerollconfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout params and the inflated root, not the parent, is what gets bound. Attaching happens
    // afterwards through addView, so a parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_rerollconfirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRerollconfirmBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its resource id into id before searching. A break out of this labelled
    // block therefore leaves id naming the first missing child. The checks run in field order and
    // stop at the first failure.
    missingId: {
      id = R.id.rollconfirmdialog_cancelbutton;
      GeneralButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_nextcheckmark;
      ImageView nextCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (nextCheckmark == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_nextimage;
      SimpleDraweeView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_padding;
      FrameLayout padding = ViewBindings.findChildViewById(rootView, id);
      if (padding == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_prevcheckmark;
      ImageView prevCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (prevCheckmark == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_previmage;
      SimpleDraweeView prevImage = ViewBindings.findChildViewById(rootView, id);
      if (prevImage == null) {
        break missingId;
      }

      id = R.id.rollconfirmdialog_rerollbutton;
      GeneralButton rerollButton = ViewBindings.findChildViewById(rootView, id);
      if (rerollButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rollconfirmdialog_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogRerollconfirmBinding((LinearLayout) rootView, cancelButton, nextCheckmark,
          nextImage, padding, prevCheckmark, prevImage, rerollButton, container, title);
    }
    // Example: if every child except rollconfirmdialog_title is present, seven lookups pass, the
    // cast succeeds, and the title lookup breaks out. The message then ends with that id's
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
