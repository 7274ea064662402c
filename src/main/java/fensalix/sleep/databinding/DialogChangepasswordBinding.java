/*
 * Binds the change-password dialog layout. inflate builds the view tree from
 * R.layout.dialog_changepassword, optionally adds it to a parent, and hands the root to bind. bind
 * looks up seven required child views by id in a fixed order, casts the root to ScrollView, and
 * stores them all in one immutable instance. The first id it cannot find ends the lookup with a
 * NullPointerException that names that id's resource. Callers then reach the views through the
 * public final fields or getRoot.
 */
package fensalix.sleep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fensalix.sleep.R;
import fensalix.utils.stuikit.core.button.GeneralButton;

public final class DialogChangepasswordBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind; getRoot returns it, and changepasswordRoot refers to the same
   * object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final GeneralButton changepasswordCancelbutton;

  @NonNull
  public final AppCompatEditText changepasswordConfirmpassword;

  @NonNull
  public final AppCompatEditText changepasswordNewpassword;

  @NonNull
  public final AppCompatEditText changepasswordOldpassword;

  @NonNull
  public final ScrollView changepasswordRoot;

  @NonNull
  public final GeneralButton changepasswordSavebutton;

  @NonNull
  public final AppCompatTextView changepasswordTitle;

  @NonNull
  public final LinearLayout changepasswordTouchinterceptor;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever left
   * null.
   */
  private DialogChangepasswordBinding(@NonNull ScrollView rootView,
      @NonNull GeneralButton changepasswordCancelbutton,
      @NonNull AppCompatEditText changepasswordConfirmpassword,
      @NonNull AppCompatEditText changepasswordNewpassword,
      @NonNull AppCompatEditText changepasswordOldpassword, @NonNull ScrollView changepasswordRoot,
      @NonNull GeneralButton changepasswordSavebutton,
      @NonNull AppCompatTextView changepasswordTitle,
      @NonNull LinearLayout changepasswordTouchinterceptor) {
    this.rootView = rootView;
    this.changepasswordCancelbutton = changepasswordCancelbutton;
    this.changepasswordConfirmpassword = changepasswordConfirmpassword;
    this.changepasswordNewpassword = changepasswordNewpassword;
    this.changepasswordOldpassword = changepasswordOldpassword;
    this.changepasswordRoot = changepasswordRoot;
    this.changepasswordSavebutton = changepasswordSavebutton;
    this.changepasswordTitle = changepasswordTitle;
    this.changepasswordTouchinterceptor = changepasswordTouchinterceptor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static DialogChangepasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangepasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive layout params from parent without adding
    // the view; the add, if wanted, happens just below. With attachToParent true, parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_changepassword, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangepasswordBinding bind(@NonNull View rootView) {
    // On a missing view, break out with id still holding that view's id.
    int id;
    // Lookups run in this order, so when several ids are absent only the first one checked is
    // reported: with changepassword_savebutton and changepassword_title both gone, the message
    // names changepassword_savebutton.
    missingId: {
      id = R.id.changepassword_cancelbutton;
      GeneralButton changepasswordCancelbutton = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordCancelbutton == null) {
        break missingId;
      }

      id = R.id.changepassword_confirmpassword;
      AppCompatEditText changepasswordConfirmpassword = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordConfirmpassword == null) {
        break missingId;
      }

      id = R.id.changepassword_newpassword;
      AppCompatEditText changepasswordNewpassword = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordNewpassword == null) {
        break missingId;
      }

      id = R.id.changepassword_oldpassword;
      AppCompatEditText changepasswordOldpassword = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordOldpassword == null) {
        break missingId;
      }

      // The root is not searched for by id but cast, so a root that is not a ScrollView fails here
      // with ClassCastException rather than with the missing-view message.
      ScrollView changepasswordRoot = (ScrollView) rootView;

      id = R.id.changepassword_savebutton;
      GeneralButton changepasswordSavebutton = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordSavebutton == null) {
        break missingId;
      }

      id = R.id.changepassword_title;
      AppCompatTextView changepasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordTitle == null) {
        break missingId;
      }

      id = R.id.changepassword_touchinterceptor;
      LinearLayout changepasswordTouchinterceptor = ViewBindings.findChildViewById(rootView, id);
      if (changepasswordTouchinterceptor == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and changepasswordRoot end
      // up as the same ScrollView.
      return new DialogChangepasswordBinding((ScrollView) rootView, changepasswordCancelbutton,
          changepasswordConfirmpassword, changepasswordNewpassword, changepasswordOldpassword,
          changepasswordRoot, changepasswordSavebutton, changepasswordTitle,
          changepasswordTouchinterceptor);
    }
    // Reached only through a break, so id holds the lookup that returned null, and getResourceName
    // turns it into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
