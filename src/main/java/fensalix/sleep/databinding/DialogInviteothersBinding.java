/*
 * Wraps the dialog_inviteothers layout with typed fields for its title, description and
 * subdescription, the referral title and code texts, and a share button. The one-argument inflate
 * uses no parent and no attachment; the three-argument one inflates the layout, optionally adds it
 * to the parent, then calls bind. bind looks up the six children by id in a fixed order, stops at
 * the first missing one and reports its resource name in a NullPointerException. The root
 * LinearLayout is kept both as root and as rootLayout.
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

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogInviteothersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final AppCompatTextView referralCode;

  @NonNull
  public final AppCompatTextView referralTitle;

  /**
   * The same instance as root, exposed as a public field because root is private.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final GeneralButton shareButton;

  @NonNull
  public final AppCompatTextView subdescription;

  @NonNull
  public final AppCompatTextView title;

  private DialogInviteothersBinding(@NonNull LinearLayout root,
      @NonNull AppCompatTextView description, @NonNull AppCompatTextView referralCode,
      @NonNull AppCompatTextView referralTitle, @NonNull LinearLayout rootLayout,
      @NonNull GeneralButton shareButton, @NonNull AppCompatTextView subdescription,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.description = description;
    this.referralCode = referralCode;
    this.referralTitle = referralTitle;
    this.rootLayout = rootLayout;
    this.shareButton = shareButton;
    this.subdescription = subdescription;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogInviteothersBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root that has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteothersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets layout params be generated for it, while the false argument keeps the
    // inflater from attaching. The addView below attaches only on request and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_inviteothers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteothersBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.inviteothers_description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.inviteothers_referralcode;
      AppCompatTextView referralCode = ViewBindings.findChildViewById(rootView, id);
      if (referralCode == null) {
        break missingId;
      }

      id = R.id.inviteothers_referraltitle;
      AppCompatTextView referralTitle = ViewBindings.findChildViewById(rootView, id);
      if (referralTitle == null) {
        break missingId;
      }

      // No id lookup is made here. The root is cast directly, and a root that is not a
      // LinearLayout throws ClassCastException instead of reaching the missing-view message.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.inviteothers_sharebutton;
      GeneralButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.inviteothers_subdescription;
      AppCompatTextView subdescription = ViewBindings.findChildViewById(rootView, id);
      if (subdescription == null) {
        break missingId;
      }

      id = R.id.inviteothers_title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogInviteothersBinding((LinearLayout) rootView, description, referralCode,
          referralTitle, rootLayout, shareButton, subdescription, title);
    }
    // id holds the id tried last before the break. For example, it is inviteothers_sharebutton
    // when the description and both referral views are present but the share button is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
