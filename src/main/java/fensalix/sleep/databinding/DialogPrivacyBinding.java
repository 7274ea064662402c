/*
 * Builds typed references for the dialog_privacy layout. inflate creates the tree and passes its
 * root to bind. bind checks eight required children in order, casts the root to ConstraintLayout
 * and passes everything to the private constructor. If a view is missing, the exception names the
 * first absent ID.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogPrivacyBinding implements ViewBinding {
  /**
   * This is the ConstraintLayout root returned by getRoot(). No field aliases it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GeneralButton btnAgree;

  @NonNull
  public final GeneralButton btnDisagree;

  /**
   * Flow helpers are real views in the hierarchy, so they are found and checked by ID like the
   * other children.
   */
  @NonNull
  public final Flow flowButton;

  @NonNull
  public final Flow flowContent;

  @NonNull
  public final AppCompatImageView imageBanner;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final MaterialTextView textContent;

  @NonNull
  public final MaterialTextView textTitle;

  /**
   * The constructor is private, so instances come only from bind with every reference non-null.
   */
  private DialogPrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull GeneralButton btnAgree, @NonNull GeneralButton btnDisagree,
      @NonNull Flow flowButton, @NonNull Flow flowContent, @NonNull AppCompatImageView imageBanner,
      @NonNull ScrollView scrollContent, @NonNull MaterialTextView textContent,
      @NonNull MaterialTextView textTitle) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.flowButton = flowButton;
    this.flowContent = flowContent;
    this.imageBanner = imageBanner;
    this.scrollContent = scrollContent;
    this.textContent = textContent;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No single-argument overload exists, so a caller without a container passes null and false.
   */
  @NonNull
  public static DialogPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. Attaching happens in addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and its ID is reported.
    int id;
    missingId: {
      // Both buttons are required. If button_agree and button_disagree are both missing, the error
      // names button_agree, which is checked first.
      id = R.id.button_agree;
      GeneralButton btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.button_disagree;
      GeneralButton btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.flow_button;
      Flow flowButton = ViewBindings.findChildViewById(rootView, id);
      if (flowButton == null) {
        break missingId;
      }

      id = R.id.flow_content;
      Flow flowContent = ViewBindings.findChildViewById(rootView, id);
      if (flowContent == null) {
        break missingId;
      }

      id = R.id.image_banner;
      AppCompatImageView imageBanner = ViewBindings.findChildViewById(rootView, id);
      if (imageBanner == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.text_content;
      MaterialTextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.text_title;
      // text_title is shared with DialogPermissionBinding. The lookup is limited to this rootView,
      // so there is no clash.
      MaterialTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all lookups
      // have passed.
      return new DialogPrivacyBinding((ConstraintLayout) rootView, btnAgree, btnDisagree, flowButton,
          flowContent, imageBanner, scrollContent, textContent, textTitle);
    }
    // getResourceName turns the failing numeric ID into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
