/*
 * Holds final references to the twelve views of a settings row, all assigned once in the protected
 * constructor, so a subclass must pass them in already found. Callers then reach each view as a
 * field instead of looking it up by id. The NonNull marks state that every reference is present
 * once construction finishes.
 */
package fensalix.sleep.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;

import fensalix.sleep.tools.YFTTView;

/**
 * Data binding of the listitem_setting row: its views (ListitemSettingBindingImpl maps them).
 */
public abstract class ListitemSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout divider;

  @NonNull
  public final FrameLayout dividerMargin;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout imageRoot;

  @NonNull
  public final YFTTView rightText;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final SwitchButton switcher;

  @NonNull
  public final LinearLayout switcherRoot;

  @NonNull
  public final FrameLayout textMargin;

  @NonNull
  public final FrameLayout textRoot;

  @NonNull
  public final AppCompatTextView title;

  /**
   * The parameters follow the field order; swapping two of the same type, such as the FrameLayouts
   * or LinearLayouts, would still compile but bind the wrong view.
   */
  protected ListitemSettingBinding(DataBindingComponent bindingComponent, View rootView,
      int localFieldCount, LinearLayout container, FrameLayout divider, FrameLayout dividerMargin,
      ImageView image, LinearLayout imageRoot, YFTTView rightText, FrameLayout root,
      SwitchButton switcher, LinearLayout switcherRoot, FrameLayout textMargin,
      FrameLayout textRoot, AppCompatTextView title) {
    // The superclass gets the root view and the count of observed local fields before any view
    // field is set.
    super(bindingComponent, rootView, localFieldCount);
    this.container = container;
    this.divider = divider;
    this.dividerMargin = dividerMargin;
    this.image = image;
    this.imageRoot = imageRoot;
    this.rightText = rightText;
    this.root = root;
    this.switcher = switcher;
    this.switcherRoot = switcherRoot;
    this.textMargin = textMargin;
    this.textRoot = textRoot;
    this.title = title;
  }
}
