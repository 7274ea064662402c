/*
 * Builds typed references for the dialog_permission layout. The only inflate overload creates the
 * tree and passes its root to bind. bind checks sixteen required children in order and casts the
 * root to ConstraintLayout. It then passes all of them to the private constructor. There is no
 * single-argument inflate here, so callers always choose a parent and the attach flag. A missing
 * child stops binding and names the first absent ID.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kyleduo.switchbutton.SwitchButton;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogPermissionBinding implements ViewBinding {
  /**
   * This is the outer layout root. It is a different view from rootPermissions, which bind finds
   * by ID beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GeneralButton btnDone;

  @NonNull
  public final SimpleDraweeView imageCover;

  @NonNull
  public final ConstraintLayout rootIgnoreBatteryOptimization;

  @NonNull
  public final ConstraintLayout rootSystemAlertWindow;

  /**
   * This is found under root_permissions and is a child of the root, not the root itself. Layout
   * code that relies on it must not use getRoot() in its place.
   */
  @NonNull
  public final ConstraintLayout rootPermissions;

  @NonNull
  public final ScrollView scrollPermissions;

  /**
   * These are SwitchButton widgets from the imported switch library, one for each permission row.
   */
  @NonNull
  public final SwitchButton switcherIgnoreBatteryOptimization;

  @NonNull
  public final SwitchButton switcherSystemAlertWindow;

  @NonNull
  public final AppCompatTextView textIgnoreBatteryOptimizationDescription;

  @NonNull
  public final AppCompatTextView textIgnoreBatteryOptimizationTitle;

  @NonNull
  public final AppCompatTextView textPermissionDescription;

  @NonNull
  public final AppCompatTextView textSystemAlertWindowDescription;

  @NonNull
  public final AppCompatTextView textSystemAlertWindowTitle;

  @NonNull
  public final AppCompatTextView textTitle;

  /**
   * This is typed as a plain View, so any view class placed under this ID in the layout passes the
   * lookup. The same holds for viewSystemAlertWindowAccessory.
   */
  @NonNull
  public final View viewIgnoreBatteryOptimizationAccessory;

  @NonNull
  public final View viewSystemAlertWindowAccessory;

  /**
   * The constructor is private, so every instance comes from bind after all sixteen lookups
   * returned non-null views.
   */
  private DialogPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull GeneralButton btnDone, @NonNull SimpleDraweeView imageCover,
      @NonNull ConstraintLayout rootIgnoreBatteryOptimization,
      @NonNull ConstraintLayout rootSystemAlertWindow, @NonNull ConstraintLayout rootPermissions,
      @NonNull ScrollView scrollPermissions, @NonNull SwitchButton switcherIgnoreBatteryOptimization,
      @NonNull SwitchButton switcherSystemAlertWindow,
      @NonNull AppCompatTextView textIgnoreBatteryOptimizationDescription,
      @NonNull AppCompatTextView textIgnoreBatteryOptimizationTitle,
      @NonNull AppCompatTextView textPermissionDescription,
      @NonNull AppCompatTextView textSystemAlertWindowDescription,
      @NonNull AppCompatTextView textSystemAlertWindowTitle, @NonNull AppCompatTextView textTitle,
      @NonNull View viewIgnoreBatteryOptimizationAccessory,
      @NonNull View viewSystemAlertWindowAccessory) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.imageCover = imageCover;
    this.rootIgnoreBatteryOptimization = rootIgnoreBatteryOptimization;
    this.rootSystemAlertWindow = rootSystemAlertWindow;
    this.rootPermissions = rootPermissions;
    this.scrollPermissions = scrollPermissions;
    this.switcherIgnoreBatteryOptimization = switcherIgnoreBatteryOptimization;
    this.switcherSystemAlertWindow = switcherSystemAlertWindow;
    this.textIgnoreBatteryOptimizationDescription = textIgnoreBatteryOptimizationDescription;
    this.textIgnoreBatteryOptimizationTitle = textIgnoreBatteryOptimizationTitle;
    this.textPermissionDescription = textPermissionDescription;
    this.textSystemAlertWindowDescription = textSystemAlertWindowDescription;
    this.textSystemAlertWindowTitle = textSystemAlertWindowTitle;
    this.textTitle = textTitle;
    this.viewIgnoreBatteryOptimizationAccessory = viewIgnoreBatteryOptimizationAccessory;
    this.viewSystemAlertWindowAccessory = viewSystemAlertWindowAccessory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Unlike the lottery, next-building and reroll bindings, this class has no overload without a
   * parent. A caller with no container passes null and false.
   */
  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params for the root. Attaching is
    // done by the addView below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.button_done;
      GeneralButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.image_cover;
      SimpleDraweeView imageCover = ViewBindings.findChildViewById(rootView, id);
      if (imageCover == null) {
        break missingId;
      }

      // Each permission row is a ConstraintLayout found by its own ID. Its switch, texts and
      // accessory view are then found separately, searching from the same root rather than from
      // within the row.
      id = R.id.root_permission_ignore_battery_optimization;
      ConstraintLayout rootIgnoreBatteryOptimization = ViewBindings.findChildViewById(rootView, id);
      if (rootIgnoreBatteryOptimization == null) {
        break missingId;
      }

      id = R.id.root_permission_system_alert_window;
      ConstraintLayout rootSystemAlertWindow = ViewBindings.findChildViewById(rootView, id);
      if (rootSystemAlertWindow == null) {
        break missingId;
      }

      id = R.id.root_permissions;
      ConstraintLayout rootPermissions = ViewBindings.findChildViewById(rootView, id);
      if (rootPermissions == null) {
        break missingId;
      }

      id = R.id.scroll_permissions;
      ScrollView scrollPermissions = ViewBindings.findChildViewById(rootView, id);
      if (scrollPermissions == null) {
        break missingId;
      }

      id = R.id.switcher_ignore_battery_optimization;
      // The lookup's generic result is cast to SwitchButton at assignment. A different widget
      // class under this ID throws ClassCastException instead of reporting a missing view.
      SwitchButton switcherIgnoreBatteryOptimization = ViewBindings.findChildViewById(rootView, id);
      if (switcherIgnoreBatteryOptimization == null) {
        break missingId;
      }

      id = R.id.switcher_system_alert_window;
      SwitchButton switcherSystemAlertWindow = ViewBindings.findChildViewById(rootView, id);
      if (switcherSystemAlertWindow == null) {
        break missingId;
      }

      id = R.id.text_ignore_battery_optimization_description;
      AppCompatTextView textIgnoreBatteryOptimizationDescription =
          ViewBindings.findChildViewById(rootView, id);
      if (textIgnoreBatteryOptimizationDescription == null) {
        break missingId;
      }

      id = R.id.text_ignore_battery_optimization_title;
      AppCompatTextView textIgnoreBatteryOptimizationTitle =
          ViewBindings.findChildViewById(rootView, id);
      if (textIgnoreBatteryOptimizationTitle == null) {
        break missingId;
      }

      id = R.id.text_permission_description;
      AppCompatTextView textPermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (textPermissionDescription == null) {
        break missingId;
      }

      id = R.id.text_system_alert_window_description;
      AppCompatTextView textSystemAlertWindowDescription =
          ViewBindings.findChildViewById(rootView, id);
      if (textSystemAlertWindowDescription == null) {
        break missingId;
      }

      id = R.id.text_system_alert_window_title;
      AppCompatTextView textSystemAlertWindowTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSystemAlertWindowTitle == null) {
        break missingId;
      }

      // text_title is also used by DialogPrivacyBinding. Because each lookup is limited to the
      // given rootView, the two layouts never pick up each other's title.
      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.view_ignore_battery_optimization_accessory;
      View viewIgnoreBatteryOptimizationAccessory = ViewBindings.findChildViewById(rootView, id);
      if (viewIgnoreBatteryOptimizationAccessory == null) {
        break missingId;
      }

      id = R.id.view_system_alert_window_accessory;
      View viewSystemAlertWindowAccessory = ViewBindings.findChildViewById(rootView, id);
      if (viewSystemAlertWindowAccessory == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException, even though
      // every child lookup succeeded.
      return new DialogPermissionBinding((ConstraintLayout) rootView, btnDone, imageCover,
          rootIgnoreBatteryOptimization, rootSystemAlertWindow, rootPermissions, scrollPermissions,
          switcherIgnoreBatteryOptimization, switcherSystemAlertWindow,
          textIgnoreBatteryOptimizationDescription, textIgnoreBatteryOptimizationTitle,
          textPermissionDescription, textSystemAlertWindowDescription, textSystemAlertWindowTitle,
          textTitle, viewIgnoreBatteryOptimizationAccessory, viewSystemAlertWindowAccessory);
    }
    // id holds the ID whose lookup failed. For example, if both switches are missing, the message
    // names switcher_ignore_battery_optimization, because it is checked before
    // switcher_system_alert_window.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
