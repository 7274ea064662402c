/*
 * Holds typed references to the views of one settings list row, namely a check mark, a divider, a
 * right-hand container, a switch and a title, so callers reach them without looking them up. A
 * subclass passes the inflated views into the constructor, which stores each one once in a final
 * field.
 */
package fensalix.sleep.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * Data binding of the listitem_setting_new row: its views (ListitemSettingNewBindingImpl maps
 * them).
 */
public abstract class ListitemSettingNewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkMark;

  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout rightRoot;

  @NonNull
  public final SwitchButton switcher;

  @NonNull
  public final AppCompatTextView title;

  protected ListitemSettingNewBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ImageView checkMark, View divider, FrameLayout rightRoot,
      SwitchButton switcher, AppCompatTextView title) {
    // The base class receives the binding component, the root view and the count of observed
    // fields; the view fields are assigned only after it has been built.
    super(bindingComponent, root, localFieldCount);
    this.checkMark = checkMark;
    this.divider = divider;
    this.rightRoot = rightRoot;
    this.switcher = switcher;
    this.title = title;
  }
}
